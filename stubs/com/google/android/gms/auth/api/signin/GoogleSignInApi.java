// Stand-in for Google sign-in's API-client interface (com.google.android.gms:play-services-auth); see Auth.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {

    PendingResult<Status> signOut(GoogleApiClient client);
}
