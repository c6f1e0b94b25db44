// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served by the registries here).
// There is no analytics server on this host: events and user properties go to the log only.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    public static class Param {
        public static final String SCREEN_NAME = "screen_name";
    }

    public static class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }

    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserProperty(String name, String value) {
        if (collectionEnabled) Log.i("FirebaseAnalytics", "userProperty " + name + "=" + value);
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) Log.i("FirebaseAnalytics", "event " + name + " " + params);
    }
}
