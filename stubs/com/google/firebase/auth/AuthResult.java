// Stand-in for Firebase Auth's sign-in result (com.google.firebase:firebase-auth); the app reads the signed-in user
// from FirebaseAuth.getCurrentUser().
package com.google.firebase.auth;

public interface AuthResult {
}
