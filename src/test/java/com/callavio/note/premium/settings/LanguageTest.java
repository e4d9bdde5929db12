/*
 * The single test first resolves settings_title in English and in Korean, so later checks can tell
 * which language a screen shows. It opens settings from main's drawer, picks language entry 2 and
 * expects LocaleHelper to report "ko" and settings to restart itself. Delivering the cancelled
 * result back to main must finish it and start exactly one new MainActivity, which shows Korean
 * text. A second trip through settings must not restart, which shows the restart trigger was
 * consumed.
 */
package com.callavio.note.premium.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.callavio.note.premium.R;
import com.callavio.note.premium.main.MainActivity;
import com.google.android.material.navigation.NavigationView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.common.locale.support.util.LocaleHelper;

/** Language: choosing Korean in settings restarts main once, in Korean. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /**
     * The drawer menu title is inflated from the activity's resources, so it reflects the locale
     * that activity was created in.
     */
    private static CharSequence settingsTitle(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        return nav.getMenu().findItem(R.id.nav_settings).getTitle();
    }

    @Test
    public void koreanRestartsMainOnceInKorean() {
        Context app = RuntimeEnvironment.getApplication();
        // A copy of the configuration with Korean set resolves Korean strings without changing the
        // application's own locale.
        Configuration ko = new Configuration(app.getResources().getConfiguration());
        ko.setLocale(new Locale("ko"));
        String korean = app.createConfigurationContext(ko).getString(R.string.settings_title);
        String english = app.getString(R.string.settings_title);
        // If both strings were equal, no later check could tell the languages apart.
        assertNotEquals(english, korean);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(english, settingsTitle(main).toString());
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_settings));
        // Main starts settings for a result with request code 1000.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1000, request.requestCode);
        assertEquals(SettingsActivity.class.getName(), request.intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        settings.findViewById(R.id.cardLanguage).performClick();
        // Entry 2 of the language dialog is expected to select Korean.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("ko", LocaleHelper.getCurrentLanguage(app));
        // settings rebuilds itself in the new language
        Intent rebuilt = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), rebuilt.getComponent().getClassName());

        // Empties the queue so the checks below see only what onActivityResult starts.
        shadowOf(main).clearNextStartedActivities();
        // settings sets no result: it comes back cancelled
        shadowOf(main).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // A second queued start would mean main restarted more than once.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Starts from the restart intent so the new activity picks up the changed language.
        MainActivity second = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(korean, settingsTitle(second).toString());
        assertEquals(korean, second.getString(R.string.settings_title));

        // the flag was cleared: coming back from settings again does not restart
        second.onNavigationItemSelected(((NavigationView) second.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_settings));
        ShadowActivity.IntentForResult again = shadowOf(second).getNextStartedActivityForResult();
        shadowOf(second).clearNextStartedActivities();
        // Same cancelled result as the first trip; this time main must stay open and start
        // nothing.
        shadowOf(second).callOnActivityResult(again.requestCode, Activity.RESULT_CANCELED, null);
        assertFalse(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
