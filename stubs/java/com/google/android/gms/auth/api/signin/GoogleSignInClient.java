/* Stand-in for Google sign-in's GoogleSignInClient (a sign-in service's client): the sign-in
 * screen is a plain intent (its result is the test's to give); silent sign-in gives the account
 * signed in last, or fails with status 4 (sign-in required) when there is none; sign-out clears it. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    static final int STATUS_SIGN_IN_REQUIRED = 4;

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn._signedInAccount == null) {
            return Task.forException(new ApiException(STATUS_SIGN_IN_REQUIRED, "sign-in required"));
        }
        return Task.forResult(GoogleSignIn._signedInAccount);
    }

    public Task<Void> signOut() {
        GoogleSignIn._signedInAccount = null;
        return Task.forResult(null);
    }
}
