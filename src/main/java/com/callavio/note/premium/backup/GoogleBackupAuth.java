/*
 * Implements the backup sign-in contract with Google Sign-In. signIn launches Google's sign-in
 * screen for a client that requests an ID token, the email and the profile, and the result comes
 * back to the calling activity. isSignedIn only asks whether an account is cached on the device.
 * init builds a GoogleApiClient for the sign-in API, start and stop connect and disconnect it, and
 * signOut needs it connected. Callers must therefore call init before start, stop or signOut.
 */
package com.callavio.note.premium.backup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.callavio.note.premium.R;

/**
 * Connection failures are reported through onConnectionFailed and only logged.
 */
public class GoogleBackupAuth implements BackupAuth, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Stays null until init runs; start and stop throw IllegalStateException while it is null.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Build the sign in client
     *
     * @return GoogleSignInClient
     */
    private com.google.android.gms.auth.api.signin.GoogleSignInClient buildSignInClient(Activity activity) {
        // DEFAULT_SIGN_IN gives the base account scope, and the lines below add the ID token,
        // email and profile on top of it.
        GoogleSignInOptions.Builder signInOptionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // The ID token is minted for this web client id, which is what lets BackupSignIn turn the
        // account into a Firebase credential through GoogleAuthProvider.
        signInOptionsBuilder.requestIdToken(activity.getResources().getString(R.string.default_web_client_id));
        signInOptionsBuilder.requestEmail();
        signInOptionsBuilder.requestProfile();
        return com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(activity, signInOptionsBuilder.build());
    }

    @Override
    public void signOut(Activity activity) {
        // Sign-out only runs once start has connected the client; with a disconnected client the
        // call does nothing and the activity stays open.
        if (googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {

                @Override
                public void onResult(Status status) {
                    /*
                     * If the user is logged out then remove all prefs data and
                     * finish the current activity
                     */
                    Log.d("StorageGoogle", "onResult: logout sucessful");
                    // Clearing PREFS_LOGIN removes the is_login flag, so BackupSignIn's
                    // existing-session check fails and the sign-in page is shown again next time.
                    SharedPreferences prefs = activity.getSharedPreferences("PREFS_LOGIN", Context.MODE_PRIVATE);
                    prefs.edit().clear().apply();
                    // The client is disconnected inside the callback, after the sign-out result
                    // has arrived, and only then is the activity closed.
                    googleApiClient.disconnect();
                    activity.finish();
                }
            });
        }
    }

    @Override
    public boolean isSignedIn(Context context) {
        // Reads only the locally cached Google account, so it can return true even when no
        // Firebase user is signed in.
        return com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    @Override
    public void init(Activity activity) {
        Log.d("StorageGoogle", "init: starting");
        GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(activity);
        clientBuilder.addApi(Auth.GOOGLE_SIGN_IN_API);
        clientBuilder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnectionSuspended(int cause) {
                Log.d("StorageGoogle", "onConnectionSuspended: started");
            }

            @Override
            public void onConnected(Bundle connectionHint) {
                Log.d("StorageGoogle", "onConnected: successfully");
            }
        });
        clientBuilder.addOnConnectionFailedListener(this);
        googleApiClient = clientBuilder.build();
    }

    @Override
    public void signIn(Activity activity, int requestCode) {
        Log.d("StorageGoogle", "signIn: start sign in");
        // The sign-in activity's result is delivered to activity.onActivityResult with this same
        // requestCode, which is how BackupSignIn recognises it.
        activity.startActivityForResult(buildSignInClient(activity).getSignInIntent(), requestCode);
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
        // Connection failures are logged only, so a client that fails to connect leaves signOut
        // with nothing to do.
        Log.d("StorageGoogle", "onConnectionFailed: " + result.toString());
    }

    @Override
    public void start() {
        if (googleApiClient == null) {
            throw new IllegalStateException("Init method must be called first");
        }
        googleApiClient.connect();
        Log.d("StorageGoogle", "start: google client");
    }

    @Override
    public void stop() {
        if (googleApiClient == null) {
            throw new IllegalStateException("Init method must be called first");
        }
        googleApiClient.disconnect();
        Log.d("StorageGoogle", "stop: google client");
    }
}
