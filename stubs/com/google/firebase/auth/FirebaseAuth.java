// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served by Maven Central): no server is reached.
// signInWithCredential accepts a Google credential whose id token is the one of the Google account signed in
// through the Google sign-in stand-in (GoogleSignIn); its user has that account's e-mail and a uid derived from the
// e-mail (a name-based UUID, 32 hex digits), and stays the current user process-wide until another sign-in.
// Any other credential fails its task. getCurrentUser is null before the first sign-in.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignedInAccountStore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;
    private static FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = SignedInAccountStore.account;
        if (account == null || account.getIdToken() == null || !account.getIdToken().equals(credential.idToken)) {
            return Tasks.forException(new IllegalArgumentException("The credential is not the signed-in Google account's"));
        }
        String uid = UUID.nameUUIDFromBytes(account.getEmail().getBytes(StandardCharsets.UTF_8)).toString()
                .replace("-", "");
        currentUser = new FirebaseUser(uid, account.getEmail());
        return Tasks.forResult(new AuthResult() {
        });
    }
}
