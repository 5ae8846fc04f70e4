// Stand-in for Google Sign-In: nothing on this host answers the sign-in intent; the result intent carries the email.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
