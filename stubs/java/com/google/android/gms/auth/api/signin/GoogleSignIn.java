/* Stand-in for Google sign-in's GoogleSignIn (a sign-in service), in memory for the process: it
 * holds the account signed in last. The sign-in screen's result intent names an account, and may
 * carry its two photos as file URIs (make one with getSignInResultIntent); reading it signs that
 * account in. A null intent or one without an account fails with status 12501 (cancelled).
 * GoogleSignInClient.signOut() clears the account. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    static final int STATUS_SIGN_IN_CANCELLED = 12501;
    private static final String EXTRA_ACCOUNT_NAME = "com.google.android.gms.auth.api.signin.ACCOUNT_NAME";
    private static final String EXTRA_HI_RES_IMAGE = "com.google.android.gms.auth.api.signin.HI_RES_IMAGE";
    private static final String EXTRA_ICON_IMAGE = "com.google.android.gms.auth.api.signin.ICON_IMAGE";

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
        _signedInAccount = new GoogleSignInAccount(name, (Uri) data.getParcelableExtra(EXTRA_HI_RES_IMAGE),
                (Uri) data.getParcelableExtra(EXTRA_ICON_IMAGE));
        return Task.forResult(_signedInAccount);
    }

    /** For tests: the intent the sign-in screen returns when the account named accountName signs in. */
    public static Intent getSignInResultIntent(String accountName) {
        return getSignInResultIntent(accountName, null, null);
    }

    /** For tests: as above, for an account whose photos are these picture files (file URIs). */
    public static Intent getSignInResultIntent(String accountName, Uri hiResImage, Uri iconImage) {
        return new Intent().putExtra(EXTRA_ACCOUNT_NAME, accountName).putExtra(EXTRA_HI_RES_IMAGE, hiResImage)
                .putExtra(EXTRA_ICON_IMAGE, iconImage);
    }
}
