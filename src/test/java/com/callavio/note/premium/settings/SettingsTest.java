/*
 * Robolectric tests for SettingsActivity, AboutActivity, ThirdPartyActivity and BugReportActivity.
 * idle drains the main looper, which the biometric steps need between clicks and prompt results.
 * tap finds a view by its visible text and fails unless exactly one view shows it. The biometric
 * test switches sensor availability through ShadowBiometricManager and finishes prompts through
 * ShadowBiometricPrompt. The other tests check SharedPreferences values, toasts and the intents
 * started.
 */
package com.callavio.note.premium.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.callavio.note.premium.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.stream.IntStream;

// Settings (biometric lock, auto-link, font size, update, about), About, bug report.
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Clicks the view that shows this text (the layouts give these views no id).
    private static void tap(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches the whole visible text, ignoring case, across the window's
        // views.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    @Test
    public void biometricSwitch() {
        ShadowBiometricManager sensor = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        // With no usable sensor the switch must refuse to turn on and show a toast.
        sensor.setCanAuthenticate(false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchCompat lock = settings.findViewById(R.id.switch_biometric_auth);
        lock.performClick();
        assertEquals(settings.getString(R.string.warning_biometric_no_sensor_available),
                ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isChecked());

        sensor.setCanAuthenticate(true);
        // A fresh activity is built after the sensor change.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        lock = settings.findViewById(R.id.switch_biometric_auth);
        SharedPreferences prefs = settings.getSharedPreferences("PREFS_BIOMETRIC", 0);
        lock.performClick();
        idle();
        // A cancelled prompt must leave the switch off.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(
                android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled");
        idle();
        assertFalse(lock.isChecked());
        // The first pass turns the lock on and the second turns it off, each only after a
        // successful prompt.
        for (boolean on : new boolean[] {true, false}) {
            lock.performClick();
            idle();
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            idle();
            assertEquals(on, lock.isChecked());
            // The default is the opposite of the expected value, so the check fails unless the
            // preference was really written.
            assertEquals(on, prefs.getBoolean("isEnabledBiometric", !on));
        }
    }

    @Test
    public void autoLinkFontUpdateAbout() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchCompat link = settings.findViewById(R.id.switch_auto_link);
        SharedPreferences linkPrefs = settings.getSharedPreferences("PREFS_AUTO_LINK", 0);
        link.performClick();
        // Clicking the switch turns auto-link on and stores true.
        assertTrue(link.isChecked() && linkPrefs.getBoolean("isAutoLink", false));
        settings.findViewById(R.id.cardAutoLink).performClick();
        // Clicking the surrounding card toggles it back off; the true default again proves false
        // was written.
        assertFalse(link.isChecked() || linkPrefs.getBoolean("isAutoLink", true));

        TextView font = settings.findViewById(R.id.tvFont_size_setting);
        assertEquals(settings.getString(R.string.item_setting_font_medium), font.getText().toString());
        settings.findViewById(R.id.cardDefaultFont).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The font dialog lists five sizes; index 4 is stored as 4 and shown as the huge label.
        assertEquals(5, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(4);
        assertEquals(4, settings.getSharedPreferences("PREFS_FONT", 0).getInt("defaultFont", -1));
        assertEquals(settings.getString(R.string.item_setting_font_huge), font.getText().toString());

        settings.findViewById(R.id.cardUpdate).performClick();
        Intent update = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        // Update opens the URL from penta_note_url with ACTION_VIEW.
        assertEquals(settings.getString(R.string.penta_note_url), update.getDataString());
        settings.findViewById(R.id.cardAbout).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutLinksAndBack() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.tvVersionName)).getText().toString().contains("4.0.1"));
        tap(about, R.string.about_private_policy);
        Intent policy = shadowOf(about).getNextStartedActivity();
        assertEquals(about.getString(R.string.url_private_policy), policy.getDataString());
        tap(about, R.string.third_party_title);
        Intent third = shadowOf(about).getNextStartedActivity();
        assertEquals(ThirdPartyActivity.class.getName(), third.getComponent().getClassName());
        ThirdPartyActivity notices = Robolectric.buildActivity(ThirdPartyActivity.class, third).setup().get();
        // The toolbar home item finishes each screen.
        shadowOf(notices).clickMenuItem(android.R.id.home);
        assertTrue(notices.isFinishing());
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void bugReport() {
        BugReportActivity report = Robolectric.buildActivity(BugReportActivity.class).setup().get();
        tap(report, R.string.bug_report_send);
        // Sending with no text shows a toast and keeps the screen open.
        assertEquals(report.getString(R.string.bug_report_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());

        ((EditText) report.findViewById(R.id.et_bug_content)).setText("crash on save");
        tap(report, R.string.bug_report_send);
        Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The two-argument getParcelableExtra is the typed form added in API 33.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        // Any integer from 100 to 599 formatted into subject_mail is accepted, so the check holds
        // whichever number the activity uses.
        assertTrue(IntStream.range(100, 600).anyMatch(n -> subject.equals(report.getString(R.string.subject_mail, n))));
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The body is the typed text, a newline and "ID: ", then the signed-in user's uid or
        // nothing when no user is signed in.
        assertEquals("crash on save\nID: " + (user == null ? "" : user.getUid()), mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(report.isFinishing());
    }
}
