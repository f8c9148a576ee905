package pl.melraro.multilevellistview;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int alwaysExtended = 2130968617;
        public static final int list = 2130968981;
        public static final int nestType = 2130969064;

        private attr() {
        }
    }

    public static final class id {
        public static final int multiple = 2131362232;
        public static final int single = 2131362389;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886117;

        private string() {
        }
    }

    public static final class styleable {
        public static final int MultiLevelListView_alwaysExtended = 0;
        public static final int MultiLevelListView_list = 1;
        public static final int MultiLevelListView_nestType = 2;
        public static final int[] MultiLevelListView = {2130968617, 2130968981, 2130969064};

        private styleable() {
        }
    }
}
