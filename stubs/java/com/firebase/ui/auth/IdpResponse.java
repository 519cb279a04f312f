// Stand-in for FirebaseUI Auth's IdpResponse (no sign-in service here): the sign-in result KickoffActivity returns.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    static final String EXTRA_PROVIDER = "com.firebase.ui.auth.EXTRA_IDP_PROVIDER";

    private IdpResponse() {
    }

    /** The response in a sign-in result, or null when the sign-in screen returned none. */
    public static IdpResponse fromResultIntent(Intent data) {
        return data != null && data.hasExtra(EXTRA_PROVIDER) ? new IdpResponse() : null;
    }

    /** The stand-in's sign-in does not fail, so a response never carries an error. */
    public Exception getError() {
        return null;
    }
}
