// Stands in for the Google Analytics v3 SDK (libGoogleAnalyticsServices, not on Maven Central); sends nothing.
package com.google.analytics.tracking.android;

/**
 * Only info and setLogLevel are declared here. The SDK's Logger also has verbose, warn, error and
 * getLogLevel.
 */
public interface Logger {

    void info(String message);

    void setLogLevel(LogLevel level);

    enum LogLevel {
        VERBOSE, INFO, WARNING, ERROR
    }
}
