// Stand-in for the Lingver library: a small replacement that sets the locale of the given context and its application.
package com.yariksoffice.lingver;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class Lingver {
    private static Lingver instance;

    /**
     * Lingver needs init first and saves the locale; this instance appears on first use and saves
     * nothing.
     */
    public static synchronized Lingver getInstance() {
        if (instance == null) {
            instance = new Lingver();
        }
        return instance;
    }

    public void setLocale(Context context, String language) {
        apply(context, new Locale(language));
    }

    public void setFollowSystemLocale(Context context) {
        apply(context, Resources.getSystem().getConfiguration().getLocales().get(0));
    }

    private void apply(Context context, Locale locale) {
        Locale.setDefault(locale);
        update(context.getResources(), locale);
        update(context.getApplicationContext().getResources(), locale);
    }

    private static void update(Resources res, Locale locale) {
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
