/*
 * Records the messages logged for a page in a thread-synchronized list and pushes each added
 * message to the registered listeners on the caller's thread. A LogMessage is made through its
 * Builder, which requires a source, a level and a non-empty message, and stamps the time of
 * creation.
 */
package com.raltalor.purple.storytellingengine.android;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Class to "log" what was done on a page.
 */
public class StorytellingLog {

    private final List<LogMessage> messages = Collections.synchronizedList(new ArrayList<>());

    private final Set<Listener> listeners = Collections.synchronizedSet(new HashSet<>());

    private void notifyListeners(LogMessage message) {
        // Iterating a synchronizedSet requires holding its lock by hand. Listeners run while that
        // lock is held, on the thread that called add.
        synchronized (listeners) {
            for (Listener listener : listeners) {
                listener.onMessage(message);
            }
        }
    }

    public List<LogMessage> getMessages() {
        // Copies under the list's lock and returns a read-only snapshot; later adds do not appear
        // in it.
        synchronized (messages) {
            return Collections.unmodifiableList(new ArrayList<>(messages));
        }
    }

    public void add(LogMessage message) {
        // The message is stored before listeners hear of it, so a listener calling getMessages
        // sees it.
        messages.add(message);
        notifyListeners(message);
    }

    public void log(LogMessage message) {
        add(message);
    }

    public interface Listener {
        void onMessage(LogMessage message);
    }

    public static class LogMessage {

        /**
         * Taken when the message is constructed, which is when build() succeeds.
         */
        private final long timestamp = System.currentTimeMillis();
        private final String source;
        private final LogLevel level;
        private final String message;

        public enum LogLevel {
            DEBUG,
            INFO,
            WARN,
            ERROR
        }

        public static class Builder {

            private final String source;
            private LogLevel level;
            private String message;

            private Builder(String source) {
                this.source = source;
            }

            public LogMessage build() {
                // TextUtils.isEmpty treats both null and "" as missing, so an empty text fails
                // just like an unset one.
                if (source == null || level == null || TextUtils.isEmpty(message)) {
                    throw new IllegalStateException("Missing required params");
                }
                return new LogMessage(source, level, message);
            }

            public Builder setLevel(LogLevel level) {
                this.level = level;
                return this;
            }

            public Builder level(LogLevel level) {
                return setLevel(level);
            }

            /**
             * Formats with String.format in the default locale; an argument that does not fit the
             * pattern throws.
             */
            public Builder message(String formatter, Object... args) {
                return setFormattedMessage(formatter, args);
            }

            public Builder setMessage(String message) {
                this.message = message;
                return this;
            }

            public Builder setFormattedMessage(String formatter, Object... args) {
                this.message = String.format(formatter, args);
                return this;
            }

        }

        private LogMessage(String source, LogLevel level, String message) {
            this.source = source;
            this.level = level;
            this.message = message;
        }

        public static Builder builder(String source) {
            return new Builder(source);
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "LogMessage{mTimestamp=%d, " +
                    "mSource='%s', mLogLevel=%s, mMessage='%s'}", timestamp, source, level, message);
        }

    }

}
