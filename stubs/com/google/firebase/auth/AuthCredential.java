// Stand-in for Firebase Auth's credential (com.google.firebase:firebase-auth): the Google id token it carries.
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
