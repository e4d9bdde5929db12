/*
 * Shows the third-party notices screen: onCreate inflates its layout and then sets up a toolbar
 * whose up arrow finishes the activity. Before the activity is attached, its base context is
 * wrapped with LocaleHelper.wrapContext, the same way the other settings screens do.
 */
package com.callavio.note.premium.settings;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.common.locale.support.util.LocaleHelper;
import com.callavio.note.premium.R;

public class ThirdPartyActivity extends AppCompatActivity {

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.third_party_title));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_navigate_back_light);

        // Only below API 23 (M): greys the navigation bar and ORs the translucent-status flag into
        // the window attributes, keeping the window's other flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.getWindow().setNavigationBarColor(getResources().getColor(R.color.colorGrey));
            Window window = ThirdPartyActivity.this.getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapContext(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initToolbar, which finds the toolbar in this layout.
        setContentView(R.layout.activity_third_party);
        initToolbar();
    }
}
