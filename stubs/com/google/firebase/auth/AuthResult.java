// Stand-in for Firebase Auth's sign-in result (com.google.firebase:firebase-auth): the signed-in user.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
