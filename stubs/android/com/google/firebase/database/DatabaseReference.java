// Stand-in for the Firebase Realtime Database reference (see FirebaseDatabase): a path in the
// in-memory tree; push() makes a child with a new key in time order, setValue stores a value there.
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null, null);
    }

    public DatabaseReference push() {
        return new DatabaseReference(db, path + "/" + db.nextKey());
    }

    public void setValue(Object value) {
        db.write(path, DataSnapshot.toTree(value));
    }
}
