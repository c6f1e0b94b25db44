package com.raltalor.purple.android.app.push;

import androidx.annotation.Keep;

/**
 * The Interface for a Push Manager to be implemented by the specific Push Service Provider SDKs
 */
@Keep
public interface PushManager {

    /**
     * Key within the push message to read the deep link URL to open.
     */
    String KEY_DEEP_LINK = "deep_link";

    /**
     * Key within the push message to read the message to show to the user as plain text.
     */
    String KEY_MESSAGE = "msg";

    /**
     * Key within the push message to read the type of the push message.
     */
    String KEY_TYPE = "type";

    /**
     * Type for a Push Notification containing a message.
     */
    String PUSH_TYPE_MESSAGE = "1";

    /**
     * Initializes the push manager.
     */
    void init();

    /**
     * To be called by any sub-classes receiving a new push message from their specific push
     * solution.
     *
     * @param pushMessage The push message received.
     */
    void onMessageReceived(final PushMessage pushMessage);

    /**
     * Register for push token changes and message arrivals.
     *
     * @param pushListener A {@link PushListener} to be informed about push state changes.
     */
    void registerPushListener(final PushListener pushListener);

    /**
     * Unregister the push listener.
     *
     * @param pushListener The {@link PushListener} to be unregistered.
     */
    void unregisterPushListener(final PushListener pushListener);

    /**
     * Gets the push token from the push solution SDK.
     *
     * @return The push token.
     */
    String getPushToken();

    /**
     * Callback to be used for informing of Push State changes, such as new push tokens and
     * arriving push messages.
     */
    interface PushListener {

        /**
         * Called if a new push token for this device has been received.
         *
         * @param pushToken The new push token to be used for identification.
         */
        void onTokenReceived(final String pushToken);

        /**
         * Called if a push message has been provided by the push service provider.
         *
         * @param pushMessage The actual push message.
         */
        void onMessageDelivered(final PushMessage pushMessage);
    }


}
