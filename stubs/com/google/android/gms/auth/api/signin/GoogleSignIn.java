// Stand-in for Google sign-in (com.google.android.gms:play-services-auth): no Google account is reached.
// GoogleSignInClient.getSignInIntent() is an intent with the action "com.google.android.gms.auth.GOOGLE_SIGN_IN"
// and the extra "serverClientId" (the web client id that requestIdToken named). Whatever answers it (on a device
// Google's account screen; in a test, the test) returns RESULT_OK with the chosen account as String extras:
//   "email" (required), "displayName", "idToken".
// getSignedInAccountFromIntent turns such an intent into the account (a completed Task) and remembers it as the last
// signed-in account, process-wide; an intent without "email" gives a failed Task with an ApiException.
// Auth.GoogleSignInApi.signOut forgets the account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignedInAccountStore;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return SignedInAccountStore.account;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(email, data.getStringExtra("displayName"),
                data.getStringExtra("idToken"));
        SignedInAccountStore.account = account;
        return Tasks.forResult(account);
    }
}
