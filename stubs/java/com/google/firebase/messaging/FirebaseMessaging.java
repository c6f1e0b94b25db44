// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not served by the registries here).
// There is no messaging service on this host: token requests fail as they do on a device without one.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.IOException;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private boolean autoInitEnabled = true;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }

    /**
     * This stub completes at once and contacts no server. Firebase's deleteToken deletes the token
     * on the messaging server.
     */
    public Task<Void> deleteToken() {
        return Tasks.forResult(null);
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }
}
