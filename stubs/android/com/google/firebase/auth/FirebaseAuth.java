package com.google.firebase.auth;

/**
 * Stand-in for the sign-in service's client (the service can't be had here). The app only obtains it.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }
}
