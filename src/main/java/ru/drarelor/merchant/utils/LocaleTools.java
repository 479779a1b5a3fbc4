/*
 * Parses locale strings, and applies a locale both as the JVM default and to the given context's
 * resources.
 */
package ru.drarelor.merchant.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleTools {

    /**
     * Локаль из строки вида "ru", "ru_RU" или "ru-RU"
     */
    public static Locale getLocale(String s) {
        String[] parts = s == null ? new String[0] : s.trim().split("[_-]");
        // Accepts a 2-3 letter language and an optional 2-letter or 3-digit region; e.g. "ru-RU"
        // and " en_us " pass, while "ru_RU_x" and null throw.
        if (parts.length == 0 || parts.length > 2 || !parts[0].matches("[a-zA-Z]{2,3}")
                || (parts.length == 2 && !parts[1].matches("[a-zA-Z]{2}|[0-9]{3}"))) {
            throw new IllegalArgumentException("Неверная локаль: " + s);
        }
        return parts.length == 1 ? new Locale(parts[0].toLowerCase())
                : new Locale(parts[0].toLowerCase(), parts[1].toUpperCase());
    }

    public static void setup(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Copies the current configuration so that only the locale changes.
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
