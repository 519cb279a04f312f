// Stand-in for Firebase Auth's FirebaseUser (no Firebase servers here): a local account with a locally made token.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {

    private String token = newToken();

    FirebaseUser() {
    }

    /** The user's token, made here; forceRefresh makes a new one. */
    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (forceRefresh) {
            token = newToken();
        }
        return Tasks.forResult(new GetTokenResult(token));
    }

    /** Deletes the account and signs it out. */
    public Task<Void> delete() {
        FirebaseAuth.getInstance().delete(this);
        return Tasks.forResult(null);
    }

    private static String newToken() {
        return "local-" + UUID.randomUUID();
    }
}
