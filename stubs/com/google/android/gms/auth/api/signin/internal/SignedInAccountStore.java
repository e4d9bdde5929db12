// Stand-in for Google sign-in's own record of the signed-in account (see GoogleSignIn): the one Google account
// signed in on this device, kept process-wide as the real SDK keeps it device-wide; null when none is.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class SignedInAccountStore {

    public static GoogleSignInAccount account;

    private SignedInAccountStore() {
    }
}
