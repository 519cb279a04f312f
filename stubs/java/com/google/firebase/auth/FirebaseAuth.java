// Stand-in for Firebase Auth (no Firebase servers here): one local account per process, signed in by the FirebaseUI stand-in.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser account;
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Stand-in input (used by the sign-in screen): signs the local account in, creating it first if there is none. */
    public synchronized void signInLocalUser() {
        if (account == null) {
            account = new FirebaseUser();
        }
        currentUser = account;
    }

    synchronized void delete(FirebaseUser user) {
        if (account == user) {
            account = null;
        }
        if (currentUser == user) {
            currentUser = null;
        }
    }
}
