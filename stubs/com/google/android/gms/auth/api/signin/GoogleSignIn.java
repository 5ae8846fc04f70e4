// Stand-in for Google Sign-In: nothing on this host answers the sign-in intent; the result intent carries the email.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String EXTRA_EMAIL = "email";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null || email.isEmpty()) {
            return new Task<>(null, new ApiException(12501, "sign-in cancelled"));
        }
        return new Task<>(new GoogleSignInAccount(email), null);
    }
}
