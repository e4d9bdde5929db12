// Stand-in for Google sign-in's entry points for GoogleApiClient (com.google.android.gms:play-services-auth):
// GOOGLE_SIGN_IN_API to add to a client, and GoogleSignInApi.signOut, which forgets the signed-in account at once
// and hands Status.RESULT_SUCCESS to the result callback on the main looper.
package com.google.android.gms.auth.api;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignedInAccountStore;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            SignedInAccountStore.account = null;
            return new PendingResult<Status>() {
                @Override
                public void setResultCallback(ResultCallback<? super Status> callback) {
                    new Handler(Looper.getMainLooper()).post(() -> callback.onResult(Status.RESULT_SUCCESS));
                }
            };
        }
    };

    private Auth() {
    }
}
