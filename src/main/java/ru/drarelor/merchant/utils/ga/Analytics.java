/*
 * Process-wide holder of the GoogleAnalytics instance that joins category, action and label into
 * one event line and writes it to the library logger. The shorter send overloads pass null for the
 * missing parts, and nothing is written while the user has opted out.
 */
package ru.drarelor.merchant.utils.ga;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;

public class Analytics {

    private static Analytics _instance;
    private GoogleAnalytics ga;

    private Analytics(Context context) {
        ga = GoogleAnalytics.getInstance(context);
    }

    public static Analytics getInstance(Context context) {
        if (_instance == null) {
            synchronized (Analytics.class) {
                if (_instance == null) {
                    // The application context is kept, so the singleton does not hold on to the
                    // Activity that happened to create it.
                    _instance = new Analytics(context.getApplicationContext());
                }
            }
        }
        return _instance;
    }

    public void send(String category) {
        send(category, null, null);
    }

    public void send(String category, String action) {
        send(category, action, null);
    }

    public void send(String category, String action, String label) {
        if (ga.getAppOptOut()) {
            return;
        }
        ga.getLogger().info("event: " + category
                + (action != null ? " / " + action : "")
                + (label != null ? " / " + label : ""));
    }
}
