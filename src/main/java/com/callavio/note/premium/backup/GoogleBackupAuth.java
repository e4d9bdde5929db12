package com.callavio.note.premium.backup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.m;
import com.callavio.note.premium.R;

/**
 * Connection failures are reported through o and only logged.
 */
public class GoogleBackupAuth implements BackupAuth, f.c_2 {

    private f googleApiClient;

    /**
     * Build the sign in client
     *
     * @return GoogleSignInClient
     */
    private com.google.android.gms.auth.api.signin.b_2 buildSignInClient(Activity activity) {
        GoogleSignInOptions.a_2 signInOptionsBuilder = new GoogleSignInOptions.a_2(GoogleSignInOptions.q);
        // The web client id is read from resources on each call.
        signInOptionsBuilder.d(activity.getResources().getString(R.string.default_web_client_id));
        signInOptionsBuilder.b();
        signInOptionsBuilder.e();
        return com.google.android.gms.auth.api.signin.a_2.a(activity, signInOptionsBuilder.a());
    }

    @Override
    public void signOut(Activity activity) {
        // Sign-out happens only while connected; otherwise login prefs are kept and the activity
        // stays open.
        if (googleApiClient.k()) {
            googleApiClient.d().d(new m<Status>() {

                @Override
                public void a(Status status) {
                    /*
                     * If the user is logged out then remove all prefs data and
                     * finish the current activity
                     */
                    Log.d("StorageGoogle", "onResult: logout sucessful");
                    // This clears the same PREFS_LOGIN file BackupSignIn reads, so the sign-in
                    // screen no longer skips ahead.
                    SharedPreferences prefs = activity.getSharedPreferences("PREFS_LOGIN", Context.MODE_PRIVATE);
                    prefs.edit().clear().apply();
                    googleApiClient.f();
                    activity.finish();
                }
            });
        }
    }

    @Override
    public boolean isSignedIn(Context context) {
        // This needs no API client, so it works before init.
        return com.google.android.gms.auth.api.signin.a_2.c(context) != null;
    }

    @Override
    public void init(Activity activity) {
        Log.d("StorageGoogle", "init: starting");
        f.a_2 clientBuilder = new f.a_2(activity);
        clientBuilder.a(d.b.a.a.b.a.a_2.e);
        clientBuilder.b(new f.b_2() {
            @Override
            public void d(int cause) {
                Log.d("StorageGoogle", "onConnectionSuspended: started");
            }

            @Override
            public void f(Bundle connectionHint) {
                Log.d("StorageGoogle", "onConnected: successfully");
            }
        });
        clientBuilder.c(this);
        googleApiClient = clientBuilder.d();
    }

    @Override
    public void signIn(Activity activity, int requestCode) {
        Log.d("StorageGoogle", "signIn: start sign in");
        // A fresh sign-in client is built on every call, independent of googleApiClient.
        activity.startActivityForResult(buildSignInClient(activity).p(), requestCode);
    }

    @Override
    public void o(d.b.a.a.d.b_2 result) {
        Log.d("StorageGoogle", "onConnectionFailed: " + result.toString());
    }

    @Override
    public void start() {
        // start and stop both require init; StorageActivity calls init, then start, then stop in
        // onDestroy.
        if (googleApiClient == null) {
            throw new IllegalStateException("Init method must be called first");
        }
        googleApiClient.e();
        Log.d("StorageGoogle", "start: google client");
    }

    @Override
    public void stop() {
        if (googleApiClient == null) {
            throw new IllegalStateException("Init method must be called first");
        }
        googleApiClient.f();
        Log.d("StorageGoogle", "stop: google client");
    }
}
