/*
 * Settings screen that reads and writes five private preference files: a language-change flag, the
 * default note colour, the default font size, the biometric lock flag and the auto-link flag.
 * onCreate must run initAnalytics before initViews, because initViews calls updateFontText, which
 * logs through mFirebaseAnalytics. It then checks biometric support, which may wipe the biometric
 * preferences, before both switches are loaded from storage. Each card and both switches route
 * through onClick, which opens a dialog or toggles a flag; each choice is saved with apply() and
 * the matching status view is updated directly. Choosing a new language relaunches this activity.
 */
package com.callavio.note.premium.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.cardview.widget.CardView;

import app.common.locale.support.util.LocaleHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.callavio.note.premium.R;
import com.callavio.note.premium.color.picker.ColorPickerDialog;
import com.callavio.note.premium.color.picker.ColorPickerListeners;

import java.util.concurrent.Executor;

import androidx.core.content.ContextCompat;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private CardView defaultColorCard;
    private TextView fontStatusText;
    private SwitchCompat biometricSwitch, autoLinkSwitch;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Stays 0 until checkBiometricAvailability runs. Any other availability result also leaves it
     * at 0, and then showBiometricError only sets the switch back to the stored flag.
     */
    private int biometricStatus = 0; // 1: can use biometric, 2: no sensor, 3: not available, 4: fingerprint has not been configured
    /**
     * Opened once in initViews; every method that reads them depends on initViews having run
     * first.
     */
    private SharedPreferences languagePrefs, colorPrefs, fontPrefs, biometricPrefs, autoLinkPrefs;
    /**
     * Built only when canAuthenticate reports success and otherwise stays null, which is why
     * showBiometricError calls authenticate only when biometricStatus is 1.
     */
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    @Override
    protected void attachBaseContext(Context base) {
        // The LocaleHelper-wrapped context is handed to super, so the activity is attached to it
        // rather than to the raw base.
        super.attachBaseContext(LocaleHelper.wrapContext(base));
        Log.d("SettingsActivity", "attachBaseContext: starting");
    }


    private void startAboutActivity() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    private void openCallaVioUrl() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(getResources().getString(R.string.penta_note_url))));
    }

    private void setStatusBarColor(int color) {
        Window window = this.getWindow();
        // setStatusBarColor only takes effect when the status bar is not translucent and the
        // window draws system bar backgrounds, so both flags are changed first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(color);
    }

    public void onBackSetting(View view) {
        finish();
    }

    private void initViews() {

        languagePrefs = getSharedPreferences("PREFS_LANGUAGE", MODE_PRIVATE);
        biometricPrefs = getSharedPreferences("PREFS_BIOMETRIC", MODE_PRIVATE);
        colorPrefs = getSharedPreferences("PREFS_COLORS", MODE_PRIVATE);
        autoLinkPrefs = getSharedPreferences("PREFS_AUTO_LINK", MODE_PRIVATE);
        fontPrefs = getSharedPreferences("PREFS_FONT", MODE_PRIVATE);

        CardView cardLanguage = findViewById(R.id.cardLanguage);
        CardView cardFingerprint = findViewById(R.id.cardFingerPrint);
        CardView cardUpdate = findViewById(R.id.cardUpdate);
        CardView cardAbout = findViewById(R.id.cardAbout);
        CardView cardDefaultColor = findViewById(R.id.cardDefaultColor);
        CardView cardAutolink = findViewById(R.id.cardAutoLink);
        CardView cardDefaultFont = findViewById(R.id.cardDefaultFont);

        // The cards and both switches share this activity as listener; the switch IDs are handled
        // together with their cards in onClick.
        cardLanguage.setOnClickListener(this);
        cardFingerprint.setOnClickListener(this);
        cardUpdate.setOnClickListener(this);
        cardAbout.setOnClickListener(this);
        cardDefaultColor.setOnClickListener(this);
        cardAutolink.setOnClickListener(this);
        cardDefaultFont.setOnClickListener(this);

        defaultColorCard = findViewById(R.id.card_color_status_setting);
        TextView tvLanguageStatus = findViewById(R.id.tvLanguage_status_setting);
        fontStatusText = findViewById(R.id.tvFont_size_setting);
        biometricSwitch = findViewById(R.id.switch_biometric_auth);
        biometricSwitch.setOnClickListener(this);
        autoLinkSwitch = findViewById(R.id.switch_auto_link);
        autoLinkSwitch.setOnClickListener(this);

        CardView cardView = findViewById(R.id.cardViewSetting);
        cardView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int cornerRadius = 100;
                // The outline starts 100 px above the view, so only the bottom corners show
                // rounded (radius 100) and the top edge stays square after clipping.
                outline.setRoundRect(0, -cornerRadius, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        cardView.setClipToOutline(true);

        // A language code other than these three leaves the layout's default text in place.
        if (LocaleHelper.getCurrentLanguage(getApplicationContext()).equals("en")) {
            tvLanguageStatus.setText(getResources().getString(R.string.item_setting_language_english));
        } else if (LocaleHelper.getCurrentLanguage(getApplicationContext()).equals("vn")) {
            tvLanguageStatus.setText(getResources().getString(R.string.item_setting_language_vietnamese));
        } else if (LocaleHelper.getCurrentLanguage(getApplicationContext()).equals("ko")) {
            tvLanguageStatus.setText(getResources().getString(R.string.item_setting_language_korean));
        }

        if (colorPrefs != null) {
            //array named colors[] contains defined Colors
            int[] colors = getResources().getIntArray(R.array.arr_background);
            // With no saved colour, the first entry of arr_background is shown.
            int color = colorPrefs.getInt("defaultColor", colors[0]);

            defaultColorCard.setCardBackgroundColor(color);
        }

        if (fontPrefs != null) {
            // Falls back to index 2, the medium label in updateFontText; this call also logs that
            // font's event each time the screen is built.
            updateFontText(fontPrefs.getInt("defaultFont", 2));
        }

        setStatusBarColor(getResources().getColor(R.color.colorSetting));
    }

    private void initAnalytics() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        logEvent("view_setting_activity", "ViewSettingActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SettingsActivity", "onCreate: starting");
        setContentView(R.layout.activity_settings);
        // Must precede initViews: updateFontText, called from initViews, logs through
        // mFirebaseAnalytics, which would still be null.
        initAnalytics();
        initViews();
        // Runs before loadBiometricSwitchState because any non-success result clears the biometric
        // preferences, and the switch should then load as off.
        checkBiometricAvailability();
        loadBiometricSwitchState();
        updateAutoLinkSwitch();
    }

    @Override
    public void onClick(View view) {
        // A SwitchCompat flips its checked state before its click listener runs, so the biometric
        // and auto-link handlers set the switch explicitly from their own logic rather than
        // keeping what the click left.
        switch (view.getId()) {
            case R.id.cardLanguage:
                onLanguageClick();
                break;
            case R.id.cardFingerPrint:
            case R.id.switch_biometric_auth:
                onFingerprintClick();
                break;
            case R.id.cardUpdate:
                openCallaVioUrl();
                logEvent("check_update_setting", "CheckUpdateSetting");
                break;
            case R.id.cardAbout:
                startAboutActivity();
                logEvent("view_about_setting", "ViewAboutActivity");
                break;
            case R.id.cardDefaultColor:
                showColorPicker();
                break;
            case R.id.cardDefaultFont:
                // Re-read on every click so the dialog preselects the most recently saved size.
                int currentDefaultFont = fontPrefs.getInt("defaultFont", 2);
                showFontDialog(currentDefaultFont);
                break;
            case R.id.cardAutoLink:
            case R.id.switch_auto_link:
                toggleAutoLink();
                break;
        }
    }

    private void showFontDialog(int currentDefaultFont) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle(getResources().getString(R.string.dialog_default_font_title));

        int currentOption = currentDefaultFont;
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.arr_default_font), currentOption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Tapping the already selected size keeps the dialog open and saves nothing; any
                // other size dismisses it, stores the index and updates the label, which also logs
                // the event.
                if (currentDefaultFont != which) {
                    dialog.dismiss();

                    SharedPreferences.Editor editor = fontPrefs.edit();
                    editor.putInt("defaultFont", which);
                    editor.apply();

                    updateFontText(which);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void updateFontText(int defaultFont) {
        String event = "", param = "";
        // Maps indices 0 to 4 to a label and an analytics pair; e.g. 3 shows the large label and
        // logs SetFontLarge with btn_id set_font_large. Any other value returns before logging and
        // leaves the text unchanged.
        if (defaultFont == 0) {
            fontStatusText.setText(getResources().getString(R.string.item_setting_font_tiny));
            event = "set_font_tiny";
            param = "SetFontTiny";
        } else if (defaultFont == 1) {
            fontStatusText.setText(getResources().getString(R.string.item_setting_font_small));
            event = "set_font_small";
            param = "SetFontSmall";
        } else if (defaultFont == 2) {
            fontStatusText.setText(getResources().getString(R.string.item_setting_font_medium));
            event = "set_font_medium";
            param = "SetFontMedium";
        } else if (defaultFont == 3) {
            fontStatusText.setText(getResources().getString(R.string.item_setting_font_large));
            event = "set_font_large";
            param = "SetFontLarge";
        } else if (defaultFont == 4) {
            fontStatusText.setText(getResources().getString(R.string.item_setting_font_huge));
            event = "set_font_huge";
            param = "SetFontHuge";
        } else {
            return;
        }

        logEvent(event, param);
    }


    private void onLanguageClick() {

        // Indices 0, 1 and 2 stand for en, vn and ko in the dialog; any other current language
        // returns here, so no dialog opens.
        int currentOption = 0;
        if (LocaleHelper.getCurrentLanguage(getApplicationContext()).equals("en")) {
            currentOption = 0;
        } else if (LocaleHelper.getCurrentLanguage(getApplicationContext()).equals("vn")) {
            currentOption = 1;
        } else if (LocaleHelper.getCurrentLanguage(getApplicationContext()).equals("ko")) {
            currentOption = 2;
        } else {
            return;
        }

        showLanguageDialog(currentOption);
    }

    private void toggleAutoLink() {
        String event, param;
        // Decides from the stored flag, not the switch, since the click has already flipped the
        // switch. E.g. stored false: switch checked, true saved, SetAutoLinkEnabled logged.
        if (autoLinkPrefs.getBoolean("isAutoLink", false)) {
            autoLinkSwitch.setChecked(false);
            saveAutoLink(false);
            event = "set_auto_link_disable";
            param = "SetAutoLinkDisabled";
        } else {
            autoLinkSwitch.setChecked(true);
            saveAutoLink(true);
            event = "set_auto_link_enable";
            param = "SetAutoLinkEnabled";
        }

        logEvent(event, param);
    }

    private void updateAutoLinkSwitch() {
        // Syncs the switch with the stored flag on create; a missing key counts as off.
        if (autoLinkPrefs.getBoolean("isAutoLink", false)) {
            autoLinkSwitch.setChecked(true);
        } else {
            autoLinkSwitch.setChecked(false);
        }
    }

    private void saveAutoLink(boolean isAutoLink) {
        SharedPreferences.Editor editor = autoLinkPrefs.edit();
        editor.putBoolean("isAutoLink", isAutoLink);
        editor.apply();
    }

    private void showColorPicker() {
        ColorPickerDialog colorPickerDialog = ColorPickerDialog.newInstance(R.string.title_color_picker
                , getResources().getIntArray(R.array.arr_background), 0, 4, 1);
        // Only this listener saves the colour and updates the status card; it also logs
        // ChangeDefaultColor.
        colorPickerDialog.setOnColorSelectedListener(new ColorPickerListeners.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                saveDefaultColor(color);
                logEvent("change_default_color", "ChangeDefaultColor");
            }
        });
        // Uses the framework fragment manager, not the support one, to show the dialog.
        colorPickerDialog.show(SettingsActivity.this.getFragmentManager(), "Color_Picker");
    }

    private void saveDefaultColor(int color) {
        // The card is recoloured before the value is written, so the screen shows the choice at
        // once.
        defaultColorCard.setCardBackgroundColor(color);

        SharedPreferences.Editor editor = colorPrefs.edit();
        editor.putInt("defaultColor", color);
        editor.apply();
    }

    private void onFingerprintClick() {
        logEvent("fingerprint_authen_setting", "FingerprintSetting");
        mFirebaseAnalytics.setUserProperty("set_fingerprint", "SetFingerprint");

        // Only the prompt path can change the stored flag. In every other state the switch is
        // forced off, or set back to the stored flag when the availability is none of the four.
        showBiometricError();
    }

    private void uncheckBiometricSwitch() {
        biometricSwitch.setChecked(false);
    }

    /**
     * Load biometric status
     */
    private void loadBiometricSwitchState() {

        if (biometricPrefs.getBoolean("isEnabledBiometric", false)) {

            biometricSwitch.setChecked(true);

        } else {

            biometricSwitch.setChecked(false);

        }
    }

    /**
     * Same check as loadBiometricSwitchState; used after prompt errors, failed attempts and an
     * unknown availability state to undo the flip the click left on the switch.
     */
    private void refreshBiometricSwitch() {
        if (biometricPrefs.getBoolean("isEnabledBiometric", false)) {
            biometricSwitch.setChecked(true);

        } else {
            biometricSwitch.setChecked(false);
        }
    }

    /***
     * Shows and saves whether biometric unlock is enabled
     * @param isEnabledBiometric enabled biometric checkbox
     */
    private void setBiometricEnabled(boolean isEnabledBiometric) {
        // Updates the switch and the stored flag together, so the two cannot disagree after a
        // successful prompt.
        biometricSwitch.setChecked(isEnabledBiometric);

        SharedPreferences.Editor editor = biometricPrefs.edit();

        editor.putBoolean("isEnabledBiometric", isEnabledBiometric);
        editor.apply();
    }


    // Showing pop up for user to choose language
    private void showLanguageDialog(int currentOption) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle(getResources().getString(R.string.dialog_language_title));


        builder.setSingleChoiceItems(getResources().getStringArray(R.array.arr_languages), currentOption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Picking the already active language returns without dismissing, so the dialog
                // stays open; each other index 0 to 2 dismisses, changes the language and logs an
                // event. An index outside 0 to 2 does nothing.
                if (which == 0) {
                    if (currentOption == which) {
                        // Choose the same language
                        return;
                    }

                    dialog.dismiss();
                    changeLanguage("en");
                    logEvent("change_english_language", "ChangeLanguageEnglish");
                } else if (which == 1) {
                    if (currentOption == which) {
                        // Choose the same language
                        return;

                    }

                    dialog.dismiss();
                    changeLanguage("vn");
                    logEvent("change_vietnamese_language", "ChangeLanguageVietnamese");
                } else if (which == 2) {
                    if (currentOption == which) {
                        // Choose the same language
                        return;
                    }

                    dialog.dismiss();
                    changeLanguage("ko");
                    logEvent("change_korean_language", "ChangeLanguageKorean");
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void logEvent(String buttonId, String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString("btn_id", buttonId);
        // The second argument is the event name and the first goes under "btn_id"; e.g.
        // initAnalytics logs ViewSettingActivity with btn_id view_setting_activity.
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    private void saveLanguageChanged() {
        SharedPreferences.Editor editor = languagePrefs.edit();
        // Only ever set to true, and only here; nothing in this class resets it.
        editor.putBoolean("isChangedLanguage", true);
        editor.apply();
    }

    // Update new language that user chose
    private void changeLanguage(String language) {

        // The flag is saved before the locale is applied and the activity relaunched.
        saveLanguageChanged();

        Context context = LocaleHelper.setLocale(this, language);

        // The intent is built from the context LocaleHelper.setLocale returns and targets this
        // same activity.
        Intent intent = new Intent(context, SettingsActivity.class);
        // With CLEAR_TOP and no SINGLE_TOP, an instance of this activity already in the task is
        // finished and recreated, so onCreate runs again and the views are rebuilt.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    private void checkBiometricAvailability() {
        // Only success builds the prompt. Each of the three listed failures also clears the whole
        // biometric preference file, so an earlier enabled lock now reads as off; any unlisted
        // result leaves biometricStatus unchanged.
        switch (BiometricManager.from(this).canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                // using biometric
                biometricStatus = 1;
                setupBiometricPrompt();
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE: // no sensor
                biometricStatus = 2;
                clearBiometricPrefs();
                break;

            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE: // the sensor is unavailable for now
                biometricStatus = 3;
                clearBiometricPrefs();
                break;

            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED: // user fingerprint hasn't been registered yet
                biometricStatus = 4;
                clearBiometricPrefs();
                break;
        }
    }

    private void clearBiometricPrefs(){
        SharedPreferences.Editor editor = biometricPrefs.edit();
        // clear() removes every key in PREFS_BIOMETRIC, not only isEnabledBiometric.
        editor.clear();
        editor.apply();
    }

    private void setupBiometricPrompt() {
        // Callbacks arrive on the main thread, so they can update the switch directly.
        Executor executor = ContextCompat.getMainExecutor(this);

        biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Errors include the user pressing the negative button; the switch goes back to
                // the stored flag.
                refreshBiometricSwitch();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                // A successful prompt toggles the stored flag: enabled becomes disabled and the
                // reverse, and the switch is set to match.
                if (biometricPrefs.getBoolean("isEnabledBiometric", false)) {
                    setBiometricEnabled(false);
                } else {
                    setBiometricEnabled(true);
                }

            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // Called for an attempt that is not recognised; the switch is reset to the stored
                // flag, so a later success starts from a consistent state.
                refreshBiometricSwitch();
            }
        });

        // PromptInfo.Builder needs negative button text when device credentials are not allowed;
        // build() would fail without it.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getResources().getString(R.string.title_biometric_dialog))
                .setNegativeButtonText(getResources().getString(R.string.btn_negative_biometric_dialog))
                .build();

    }

    private void showBiometricError() {
        // Status 1 means the prompt was built in setupBiometricPrompt; for statuses 2 to 4 a toast
        // explains why and the switch is forced off.
        if (biometricStatus == 1) {
            biometricPrompt.authenticate(promptInfo);
        } else if (biometricStatus == 2) {
            Toast.makeText(this, getResources().getString(R.string.warning_biometric_no_sensor_available), Toast.LENGTH_SHORT).show();
            uncheckBiometricSwitch();
        } else if (biometricStatus == 3) {
            Toast.makeText(this, getResources().getString(R.string.warning_biometric_not_available), Toast.LENGTH_SHORT).show();
            uncheckBiometricSwitch();
        } else if (biometricStatus == 4) {
            Toast.makeText(this, getResources().getString(R.string.warning_biometric_fingerprint_not_registered), Toast.LENGTH_SHORT).show();
            uncheckBiometricSwitch();
        } else {
            refreshBiometricSwitch();
        }
    }
}
