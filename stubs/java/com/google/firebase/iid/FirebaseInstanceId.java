package com.google.firebase.iid;

import instanceid.StoredToken;

/**
 * Stand-in for the Firebase instance id client: the Firebase server can't be had, so no token is
 * ever stored and a refresh request reaches nobody.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    /** The app's metadata; its b() is the app version that a stored token is checked against. */
    public final Metadata b = new Metadata();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** The stored token, or null when none is stored. */
    public StoredToken f() {
        return null;
    }

    /** Asks the server for a new token; there is no server. */
    public void b() {
    }

    public static final class Metadata {
        public String b() {
            return "";
        }
    }
}
