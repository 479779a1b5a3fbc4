// Stands in for the Google Analytics v3 SDK (libGoogleAnalyticsServices, not on Maven Central); sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new DefaultLogger();
    /**
     * Nothing in this class sets it, so getAppOptOut always returns false. In the SDK,
     * setAppOptOut changes it.
     */
    private boolean appOptOut;

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        synchronized (GoogleAnalytics.class) {
            if (instance == null) {
                instance = new GoogleAnalytics();
            }
            return instance;
        }
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    public Logger getLogger() {
        return logger;
    }

    // writes to logcat under the SDK's tag, like the SDK's default logger
    private static class DefaultLogger implements Logger {
        private LogLevel level = LogLevel.WARNING;

        @Override
        public void info(String message) {
            if (level.ordinal() <= LogLevel.INFO.ordinal()) {
                Log.i("GAV3", message);
            }
        }

        @Override
        public void setLogLevel(LogLevel level) {
            this.level = level;
        }
    }
}
