// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served by the registries here).
// There is no crash-report server on this host: reports go to the log only.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        if (collectionEnabled) Log.i("Crashlytics", message);
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled) Log.w("Crashlytics", throwable);
    }

    public void setCustomKey(String key, String value) {
        log(key + "=" + value);
    }

    public void setCustomKey(String key, boolean value) {
        log(key + "=" + value);
    }

    public void setUserId(String identifier) {
        log("userId=" + identifier);
    }

    public boolean isCrashlyticsCollectionEnabled() {
        return collectionEnabled;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
