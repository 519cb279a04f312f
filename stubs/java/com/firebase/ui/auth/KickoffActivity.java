// Stand-in for FirebaseUI Auth's sign-in screen (no sign-in service here): signs the local user in with the first offered provider and returns RESULT_OK.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class KickoffActivity extends Activity {

    static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.EXTRA_PROVIDERS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> providers = getIntent().getStringArrayListExtra(EXTRA_PROVIDERS);
        if (providers == null || providers.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            FirebaseAuth.getInstance().signInLocalUser();
            setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_PROVIDER, providers.get(0)));
        }
        finish();
    }
}
