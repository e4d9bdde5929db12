package com.callavio.note.premium.backup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.callavio.note.premium.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * <b>Backup Google authentication</b>
 * 
 * Signs the user in with Google before the storage page is opened
 **/
public class BackupSignIn extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

    /**
     * Passed to signIn and matched in onActivityResult; results for any other request code are
     * ignored.
     */
    private static final int REQUEST_SIGN_IN = 9001;

    private SharedPreferences loginPrefs;
    private BackupAuth backupAuth;
    private FirebaseAuth firebaseAuth;
    private FirebaseAnalytics analytics;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(app.common.locale.support.util.LocaleHelper.wrapContext(base));
        Log.d("BackupSignIn", "attachBaseContext: starting");
    }

    /**
     * Check anything returned from Google Sign-in client, if there's user
     * authentication between firebase then go to storage page
     *  @param requestCode the requestCode sent from {@code Activity.startActivityForResult}
     * @param resultCode  the resultCode returned
     * @param data        Intent object of login data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*
          only handle the result of the Google sign-in request
         */
        if (requestCode == REQUEST_SIGN_IN) {
            // is_login is written before the Firebase credential exchange; a failed exchange clears
            // it again.
            if (resultCode == RESULT_OK) {
                Log.d("BackupSignIn", "onActivityResult: signed in successfully");
                SharedPreferences.Editor editor = loginPrefs.edit();
                editor.putBoolean("is_login", true);
                editor.apply();

                Task<GoogleSignInAccount> googleSignInResult = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(googleSignInResult);
            } else {
                Log.d("BackupSignIn", "onActivityResult: sign in failed");
                Toast.makeText(getApplicationContext(), "Sign in failed", Toast.LENGTH_SHORT).show();
                // Clearing every login pref makes checkExistingSignIn keep the user on this screen
                // next time.
                loginPrefs.edit().clear().apply();
            }

        }
    }

    /**
     * Check if there's user sign-in data, if there's then go to Storage
     * directly
     */
    private void checkExistingSignIn() {
        // Both the stored flag and a signed-in Google account are required; either one alone keeps
        // the user on this screen.
        if (loginPrefs.contains("is_login") && backupAuth.isSignedIn(getApplicationContext())) {
            Log.d("BackupSignIn", "checkSignIn: already signed in");
            /*
             * Close the activity and start the storage activity
             */
            startActivity(new Intent(BackupSignIn.this, StorageActivity.class));
            // Finishing removes this screen from the back stack, so Back from storage does not
            // return here.
            finish();
        }
    }

    /**
     * Handle the result from signin with google, this status code is returned
     * from
     * {@link com.google.android.gms.common.api.ApiException} if the user logged in with the
     * correct account or the returned account is invalid
     *
     * @param task Task
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            // A null account ends silently here; a failed sign-in arrives as the ApiException caught below.
            GoogleSignInAccount account = task.getResult(com.google.android.gms.common.api.ApiException.class);
            if (account != null) {
                /* firebase authentication between credential and firebase
                 auth */
                firebaseAuthWithGoogle(account);
            }
        } catch (com.google.android.gms.common.api.ApiException e) {
            e.printStackTrace();
            Log.d("BackupSignIn", "handleSignIn: failed code" + e.getStatusCode());
            Toast.makeText(getApplicationContext(), "The account is invalid. Please try other account.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Authenticate credentials from Google firebase
     *
     * @param account the GoogleSignInAccount
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        com.google.firebase.auth.AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);

        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {

            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // The event name joins two account values with an underscore; the second value
                    // is trimmed first.
                    String userId = account.getDisplayName() + "_" + account.getEmail().trim();
                    analytics.setUserId(userId);
                    /*
                     * If the authentication is successful then redirect user
                     * to storage page
                     */
                    goToStorage();
                } else {
                    // A failed Firebase sign-in keeps the user here and clears is_login, as a failed
                    // Google sign-in does.
                    Log.d("BackupSignIn", "onComplete: " + task.getException());
                    Toast.makeText(getApplicationContext(), "Sign in failed", Toast.LENGTH_SHORT).show();
                    loginPrefs.edit().clear().apply();
                }
            }
        });
    }

    /**
     * Check if network is available or not
     *
     * @return true if a network is connected or connecting
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline; a network that is
        // still connecting counts as available.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Initialize analytics
     */
    private void initAnalytics() {
        analytics = FirebaseAnalytics.getInstance(this);
        // This runs from onStart, so the view event is logged again each time the screen becomes
        // visible.
        logEvent("view_signin_activity", "ViewSignInActivity");
    }

    /**
     * Log event to firebase console
     *
     * @param id btn id
     * @param name btn event name
     */
    private void logEvent(String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("btn_id", id);
        analytics.logEvent(name, bundle);
    }

    /**
     * Start storage activity
     */
    private void goToStorage() {
        Intent intent = new Intent(BackupSignIn.this, StorageActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_google_sign_in) {
            if (isNetworkAvailable()) {
                logEvent("signin_btn", "SignInBtn");
                // The result comes back through onActivityResult with REQUEST_SIGN_IN.
                backupAuth.signIn(BackupSignIn.this, REQUEST_SIGN_IN);
            } else {
                Toast.makeText(BackupSignIn.this,
                    getResources().getString(R.string.toast_warning_no_internet_connection), Toast.LENGTH_SHORT)
                        .show();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_signin);

        Button loginBtn = this.findViewById(R.id.btn_google_sign_in);
        loginBtn.setOnClickListener(this);

        TextView termsServiceTextView = this.findViewById(R.id.tv_terms_service);

        firebaseAuth = FirebaseAuth.getInstance();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        /*
         * Go to the private policy page when user clicks on the textview
         */
        termsServiceTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.url_private_policy)));
                startActivity(browserIntent);
                // The policy event is logged after the browser activity has been started.
                logEvent("signin_terms", "SignIntermsService");
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Get shared prefs data
        loginPrefs = getSharedPreferences("PREFS_LOGIN", MODE_PRIVATE);
        // These are created in onStart because checkExistingSignIn needs them right away. init is
        // never called here, and that is enough, because isSignedIn and signIn do not touch the
        // API client. Analytics is initialised even when checkExistingSignIn has just called
        // finish, since finish does not stop this method.
        backupAuth = new GoogleBackupAuth();
        // Check if there's any data
        checkExistingSignIn();
        /*
         * Initialize analytics and log event
         */
        initAnalytics();
    }
}
