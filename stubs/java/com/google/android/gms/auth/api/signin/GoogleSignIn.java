/* Stand-in for Google sign-in's GoogleSignIn (a sign-in service), in memory for the process: it
 * holds the account signed in last. The sign-in screen's result intent names an account (make one
 * with getSignInResultIntent); reading it signs that account in. A null intent or one without an
 * account fails with status 12501 (cancelled). GoogleSignInClient.signOut() clears the account. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    static final int STATUS_SIGN_IN_CANCELLED = 12501;
    private static final String EXTRA_ACCOUNT_NAME = "com.google.android.gms.auth.api.signin.ACCOUNT_NAME";

    /** The account signed in last, null when none is or after a sign-out. */
    static GoogleSignInAccount _signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return _signedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_NAME);
        if (name == null || name.isEmpty()) {
            return Task.forException(new ApiException(STATUS_SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        _signedInAccount = new GoogleSignInAccount(name);
        return Task.forResult(_signedInAccount);
    }

    /** For tests: the intent the sign-in screen returns when the account named accountName signs in. */
    public static Intent getSignInResultIntent(String accountName) {
        return new Intent().putExtra(EXTRA_ACCOUNT_NAME, accountName);
    }
}
