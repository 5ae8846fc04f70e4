// Stand-in for Google Sign-In: nothing on this host answers the sign-in intent; the result intent carries the email.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
