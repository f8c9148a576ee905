// Stand-in for the Firebase Realtime Database error (see FirebaseDatabase); the in-memory tree never fails.
package com.google.firebase.database;

public class DatabaseError {
}
