/*
 * Carries one repair ticket between the code that builds the list and TicketsReparacionAdapter,
 * which renders each instance as a card. All 39 values are kept as Strings, including the prices,
 * flags, dates and state code, so every check the adapter makes is an exact string comparison
 * rather than a numeric or boolean one. The constructor fills every field by position, and each
 * getter or setter reads or replaces one field with no conversion or validation. It is the adapter
 * that decides how each value must look to be shown as intended.
 */
package com.mibedex.jogua.activity;

/**
 * Instances are mutable and hold no reference to any view, so a card reflects a changed value only
 * when the adapter binds that position again.
 */
public class TicketReparacion {
    private String ticket01;
    /**
     * Shown on the card as the customer's name; the adapter calls toString() on it, so a null here
     * makes binding that card throw NullPointerException.
     */
    private String ticket02;
    /**
     * Shown as the customer's address, with the same non-null requirement as ticket02.
     */
    private String ticket03;
    /**
     * Shown as the contact phone number, also required to be non-null when the card binds.
     */
    private String ticket04;
    private String ticket05;
    private String ticket06;
    private String ticket07;
    /**
     * Shown in the card's IMEI text view exactly as stored, with no length or digit check.
     */
    private String ticket08;
    private String ticket09;

    /**
     * Each of ticket10 through ticket24 drives the checkbox with the same number on the card; "1"
     * ticks it, while "0", "true" or an empty string all leave it clear.
     */
    private String ticket10;
    private String ticket11;
    private String ticket12;
    private String ticket13;
    private String ticket14;
    private String ticket15;
    private String ticket16;
    private String ticket17;
    private String ticket18;
    private String ticket19;
    private String ticket20;
    private String ticket21;
    private String ticket22;
    private String ticket23;
    private String ticket24;

    /**
     * ticket25 is shown as-is in the "otros" text view of the card. ticket26 is the number shown
     * after "Ticket núm.: ". ticket27 and ticket33–35 are date strings in "yyyy-MM-dd HH:mm:ss".
     * ticket28 and ticket29 are prices, where the exact string "0" is treated as not set. ticket30
     * is a state code "1"–"8". ticket31 and ticket32 are flags like ticket10–24. ticket36 is a free
     * comment. ticket37–39 are the brand, model and category names.
     */
    private String ticket25;
    private String ticket26;
    private String ticket27;
    private String ticket28;
    private String ticket29;
    private String ticket30;
    private String ticket31;
    private String ticket32;
    private String ticket33;
    private String ticket34;
    private String ticket35;
    private String ticket36;
    private String ticket37;
    private String ticket38;
    private String ticket39;

    /**
     * Arguments are assigned strictly by position to ticket01 through ticket39; since all 39 share
     * the type String, passing two of them in swapped order still compiles and puts the wrong text
     * in the wrong place on the card.
     */
    public TicketReparacion(String ticket01, String ticket02, String ticket03, String ticket04, String ticket05, String ticket06, String ticket07, String ticket08, String ticket09, String ticket10, String ticket11, String ticket12, String ticket13, String ticket14, String ticket15, String ticket16, String ticket17, String ticket18, String ticket19, String ticket20, String ticket21, String ticket22, String ticket23, String ticket24, String ticket25, String ticket26, String ticket27, String ticket28, String ticket29, String ticket30, String ticket31, String ticket32, String ticket33, String ticket34, String ticket35, String ticket36, String ticket37, String ticket38, String ticket39) {
        this.ticket01 = ticket01;
        this.ticket02 = ticket02;
        this.ticket03 = ticket03;
        this.ticket04 = ticket04;
        this.ticket05 = ticket05;
        this.ticket06 = ticket06;
        this.ticket07 = ticket07;
        this.ticket08 = ticket08;
        this.ticket09 = ticket09;
        this.ticket10 = ticket10;
        this.ticket11 = ticket11;
        this.ticket12 = ticket12;
        this.ticket13 = ticket13;
        this.ticket14 = ticket14;
        this.ticket15 = ticket15;
        this.ticket16 = ticket16;
        this.ticket17 = ticket17;
        this.ticket18 = ticket18;
        this.ticket19 = ticket19;
        this.ticket20 = ticket20;
        this.ticket21 = ticket21;
        this.ticket22 = ticket22;
        this.ticket23 = ticket23;
        this.ticket24 = ticket24;
        this.ticket25 = ticket25;
        this.ticket26 = ticket26;
        this.ticket27 = ticket27;
        this.ticket28 = ticket28;
        this.ticket29 = ticket29;
        this.ticket30 = ticket30;
        this.ticket31 = ticket31;
        this.ticket32 = ticket32;
        this.ticket33 = ticket33;
        this.ticket34 = ticket34;
        this.ticket35 = ticket35;
        this.ticket36 = ticket36;
        this.ticket37 = ticket37;
        this.ticket38 = ticket38;
        this.ticket39 = ticket39;
    }

    /**
     * Getters return the stored reference unchanged; the adapter reads fields 02 to 04, 08 and 10
     * to 39 on every bind and dereferences each one.
     */
    public String getticket01() {
        return ticket01;
    }

    /**
     * Setters replace the value without checks; a RecyclerView only redraws a card after the
     * adapter is notified of the change, for example with notifyItemChanged for that position.
     */
    public void setticket01(String ticket01) {
        this.ticket01 = ticket01;
    }

    public String getticket02() {
        return ticket02;
    }

    public void setticket02(String ticket02) {
        this.ticket02 = ticket02;
    }

    public String getticket03() {
        return ticket03;
    }

    public void setticket03(String ticket03) {
        this.ticket03 = ticket03;
    }

    public String getticket04() {
        return ticket04;
    }

    public void setticket04(String ticket04) {
        this.ticket04 = ticket04;
    }

    public String getticket05() {
        return ticket05;
    }

    public void setticket05(String ticket05) {
        this.ticket05 = ticket05;
    }

    public String getticket06() {
        return ticket06;
    }

    public void setticket06(String ticket06) {
        this.ticket06 = ticket06;
    }

    public String getticket07() {
        return ticket07;
    }

    public void setticket07(String ticket07) {
        this.ticket07 = ticket07;
    }

    public String getticket08() {
        return ticket08;
    }

    public void setticket08(String ticket08) {
        this.ticket08 = ticket08;
    }

    public String getticket09() {
        return ticket09;
    }

    public void setticket09(String ticket09) {
        this.ticket09 = ticket09;
    }

    public String getticket10() {
        return ticket10;
    }

    public void setticket10(String ticket10) {
        this.ticket10 = ticket10;
    }

    public String getticket11() {
        return ticket11;
    }

    public void setticket11(String ticket11) {
        this.ticket11 = ticket11;
    }

    public String getticket12() {
        return ticket12;
    }

    public void setticket12(String ticket12) {
        this.ticket12 = ticket12;
    }

    public String getticket13() {
        return ticket13;
    }

    public void setticket13(String ticket13) {
        this.ticket13 = ticket13;
    }

    public String getticket14() {
        return ticket14;
    }

    public void setticket14(String ticket14) {
        this.ticket14 = ticket14;
    }

    public String getticket15() {
        return ticket15;
    }

    public void setticket15(String ticket15) {
        this.ticket15 = ticket15;
    }

    public String getticket16() {
        return ticket16;
    }

    public void setticket16(String ticket16) {
        this.ticket16 = ticket16;
    }

    public String getticket17() {
        return ticket17;
    }

    public void setticket17(String ticket17) {
        this.ticket17 = ticket17;
    }

    public String getticket18() {
        return ticket18;
    }

    public void setticket18(String ticket18) {
        this.ticket18 = ticket18;
    }

    public String getticket19() {
        return ticket19;
    }

    public void setticket19(String ticket19) {
        this.ticket19 = ticket19;
    }

    public String getticket20() {
        return ticket20;
    }

    public void setticket20(String ticket20) {
        this.ticket20 = ticket20;
    }

    public String getticket21() {
        return ticket21;
    }

    public void setticket21(String ticket21) {
        this.ticket21 = ticket21;
    }

    public String getticket22() {
        return ticket22;
    }

    public void setticket22(String ticket22) {
        this.ticket22 = ticket22;
    }

    public String getticket23() {
        return ticket23;
    }

    public void setticket23(String ticket23) {
        this.ticket23 = ticket23;
    }

    public String getticket24() {
        return ticket24;
    }

    public void setticket24(String ticket24) {
        this.ticket24 = ticket24;
    }

    public String getticket25() {
        return ticket25;
    }

    public void setticket25(String ticket25) {
        this.ticket25 = ticket25;
    }

    public String getticket26() {
        return ticket26;
    }

    public void setticket26(String ticket26) {
        this.ticket26 = ticket26;
    }

    public String getticket27() {
        return ticket27;
    }

    public void setticket27(String ticket27) {
        this.ticket27 = ticket27;
    }

    /**
     * An estimate of "0" is shown as a pending message, but "0.00" or "0,00" are not equal to "0"
     * and so appear as a price followed by " €".
     */
    public String getticket28() {
        return ticket28;
    }

    public void setticket28(String ticket28) {
        this.ticket28 = ticket28;
    }

    /**
     * The final price follows the same rule: "0" gives the not-finished message and "120" gives
     * "120 €".
     */
    public String getticket29() {
        return ticket29;
    }

    public void setticket29(String ticket29) {
        this.ticket29 = ticket29;
    }

    /**
     * The adapter compares this code with "1" to "8" one at a time, so "3" gives "En reparación"
     * while "03" matches none of them.
     */
    public String getticket30() {
        return ticket30;
    }

    public void setticket30(String ticket30) {
        this.ticket30 = ticket30;
    }

    public String getticket31() {
        return ticket31;
    }

    public void setticket31(String ticket31) {
        this.ticket31 = ticket31;
    }

    public String getticket32() {
        return ticket32;
    }

    public void setticket32(String ticket32) {
        this.ticket32 = ticket32;
    }

    /**
     * The value "0000-00-00 00:00:00" in this field, ticket34 or ticket35 is shown as "No
     * recibido" instead of being parsed as a date.
     */
    public String getticket33() {
        return ticket33;
    }

    public void setticket33(String ticket33) {
        this.ticket33 = ticket33;
    }

    public String getticket34() {
        return ticket34;
    }

    public void setticket34(String ticket34) {
        this.ticket34 = ticket34;
    }

    public String getticket35() {
        return ticket35;
    }

    public void setticket35(String ticket35) {
        this.ticket35 = ticket35;
    }

    /**
     * The comment text is set on the card as it is, with no trimming or length limit.
     */
    public String getticket36() {
        return ticket36;
    }

    public void setticket36(String ticket36) {
        this.ticket36 = ticket36;
    }

    /**
     * ticket39, ticket37 and ticket38 are joined in that order with "/" for the device line, so
     * category, brand and model read as "category/brand/model".
     */
    public String getticket37() {
        return ticket37;
    }

    public void setticket37(String ticket37) {
        this.ticket37 = ticket37;
    }

    public String getticket38() {
        return ticket38;
    }

    public void setticket38(String ticket38) {
        this.ticket38 = ticket38;
    }

    public String getticket39() {
        return ticket39;
    }

    public void setticket39(String ticket39) {
        this.ticket39 = ticket39;
    }
}
