// Stand-in for Firebase Auth's Google provider (com.google.firebase:firebase-auth): a credential from a Google id
// token; the access token is not used.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
