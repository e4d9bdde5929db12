package app.common.locale.support.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Keeps the language chosen in settings ("en", "vn" or "ko") in its own preferences file and gives
 * contexts whose resources use it. "vn" picks the values-vn resources, "ko" values-ko.
 */
public class LocaleHelper {

    private static final String PREFS_LOCALE = "PREFS_LOCALE";
    private static final String KEY_LANGUAGE = "language";

    public static Context wrapContext(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(getCurrentLanguage(context)));
        return context.createConfigurationContext(config);
    }

    // "en" until a language has been chosen.
    public static String getCurrentLanguage(Context context) {
        return context.getSharedPreferences(PREFS_LOCALE, Context.MODE_PRIVATE)
                .getString(KEY_LANGUAGE, "en");
    }

    public static Context setLocale(Context context, String language) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFS_LOCALE, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_LANGUAGE, language);
        editor.apply();
        return wrapContext(context);
    }
}
