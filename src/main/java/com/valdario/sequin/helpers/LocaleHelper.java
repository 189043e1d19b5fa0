package com.valdario.sequin.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * Used from attachBaseContext in every activity, so strings and layouts load in the language the
 * user saved under "Locale"/"Language".
 */
public class LocaleHelper {

    /**
     * Returns a context whose resources use the given language code (e.g. "en", "de"). The code
     * also becomes the JVM default locale, so formatting follows it too.
     */
    public static ContextWrapper wrap(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            config.setLayoutDirection(locale);
            context = context.createConfigurationContext(config);
        } else {
            // Older systems have no configuration contexts; the base resources are updated in
            // place instead.
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return new ContextWrapper(context);
    }
}
