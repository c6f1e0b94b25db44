/*
 * Each check throws IllegalStateException based on whether the calling thread's Looper is the main
 * Looper; a thread with no Looper counts as a background thread.
 */
package util;

import android.os.Looper;

public final class ThreadChecker {

    private ThreadChecker() {
    }

    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread");
        }
    }

    public static void assertBackgroundThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not be called on the main thread");
        }
    }
}
