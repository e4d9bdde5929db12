/*
 * Collects a bug report typed by the user and hands it to an email app. onCreate inflates the
 * layout, caches the text field, styles the card and status bar, reads the signed-in user once,
 * then logs a view event. When the send handler fires, empty text only shows a toast. Otherwise
 * sendEmail builds a mailto intent whose body ends with the user's ID, and closes the screen once
 * a chooser has started.
 */
package com.callavio.note.premium.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.common.locale.support.util.LocaleHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.callavio.note.premium.R;

import java.util.Random;

public class BugReportActivity extends AppCompatActivity {

    private EditText feedbackInput;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseUser mUser;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapContext(base));
        Log.d("BugReportActivity", "attachBaseContext: starting");
    }


    private void setStatusBarColor(int color) {
        Window window = this.getWindow();
        // setStatusBarColor only takes effect when the status bar is not translucent and the
        // window draws system bar backgrounds, so both flags are changed first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(color);
    }

    public void onBackFeedback(View view) {
        finish();
    }


    private void initViews() {
        feedbackInput = findViewById(R.id.et_bug_content);

        CardView cardView = findViewById(R.id.cardViewFeedback);
        cardView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int cornerRadius = 100;
                // The outline's top edge starts 100 px above the view, so its top corners fall
                // outside the view and are clipped away: the card shows square top corners and
                // bottom corners rounded with radius 100.
                outline.setRoundRect(0, -cornerRadius, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        cardView.setClipToOutline(true);
        setStatusBarColor(getResources().getColor(R.color.colorFeedback));
    }

    private void initAnalytics() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        logEvent("view_feedback_activity", "ViewFeedbackActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bug_report);

        initViews();

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mUser = mAuth.getCurrentUser();

        initAnalytics();
    }

    public void sendBugReport(View view) {

        String content = feedbackInput.getText().toString();
        // Only an empty string is rejected; text made only of spaces or newlines is still sent.
        if (content.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.bug_report_empty), Toast.LENGTH_SHORT).show();
        } else {
            sendEmail(content);

        }
    }

    private void sendEmail(String content) {

        // Stays empty when no user was signed in at onCreate, so the body then ends with "ID: "
        // and nothing after it.
        String userID = "";
        if (mUser != null) {
            userID = mUser.getUid();
        }
        // nextInt(500) returns 0 to 499, so the subject number runs from 100 to 599.
        int numberRandom = new Random().nextInt(500) + 100;
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle email; the
        // recipient goes in EXTRA_EMAIL.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.receiver_mail)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.subject_mail, numberRandom));
        emailIntent.putExtra(Intent.EXTRA_TEXT, content + "\nID: " + userID);
        try {
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.title_dialog_bug_report)));
            // Reached only if startActivity returned; when no app can take the intent, the
            // exception is caught and the screen stays open with the typed text.
            finish();
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    private void logEvent(String buttonId, String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString("btn_id", buttonId);
        // The second argument is the event name and the first is stored under "btn_id"; from
        // initAnalytics, the event ViewFeedbackActivity is logged with btn_id
        // view_feedback_activity.
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }
}
