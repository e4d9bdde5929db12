/*
 * Shows the about screen. onCreate inflates the layout, then sets up the toolbar, fills in the
 * version text and records an analytics user property, in that order because the first two look up
 * views that exist only after setContentView. Two public click handlers open the privacy policy
 * URL through a view intent and start ThirdPartyActivity.
 */
package com.callavio.note.premium.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.common.locale.support.util.LocaleHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.callavio.note.premium.R;

public class AboutActivity extends AppCompatActivity {

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.about_title));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_navigate_back_light);

        // Only below API 23 (M): greys the navigation bar and ORs the translucent-status flag into
        // the window attributes, leaving the window's other flags as they were.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.getWindow().setNavigationBarColor(getResources().getColor(R.color.colorGrey));
            Window window = AboutActivity.this.getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
        }
    }

    private void initAnalytics() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // A user property, not an event: it tags the user with this value rather than recording
        // each visit.
        firebaseAnalytics.setUserProperty("view_about_version", "ViewAboutVersion");
    }

    private void setVersionName() {
        TextView tvVersionName = findViewById(R.id.tvVersionName);
        // The shown version comes from the literal "4.0.1" passed as the format argument of
        // about_version, not from the package info.
        tvVersionName.setText(getResources().getString(R.string.about_version, "4.0.1"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up just finishes, returning to whichever activity started this one.
        finish();
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The LocaleHelper-wrapped context is handed to super, so the activity is attached to the
        // wrapped context rather than the raw one.
        super.attachBaseContext(LocaleHelper.wrapContext(base));
        Log.d("AboutActivity", "attachBaseContext: starting");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initToolbar();
        setVersionName();

        initAnalytics();

    }

    /**
     * Public with a single View parameter, the signature android:onClick in a layout requires.
     */
    public void privatePolicyIntent(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_private_policy))));
    }

    public void thirdPartyIntent(View view) {
        startActivity(new Intent(this, ThirdPartyActivity.class));
    }
}
