/*
 * Hands out one single-thread executor and one looper-backed handler per name, created on first
 * request and reused after that. Executors and handlers sit in separate maps, so a name can have
 * either or both. Each method is synchronized on the instance, so two threads asking for a new
 * name at once still get one thread.
 */
package com.raltalor.purple.storytellingengine.android;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Named single-thread executors (and handlers) shared by the engines.
 */
public class IssueContentExecutors {

    private final Map<String, ExecutorService> executors = new HashMap<>();
    private final Map<String, Handler> handlers = new HashMap<>();

    public synchronized ExecutorService getExecutor(String name) {
        ExecutorService executor = executors.get(name);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, name));
            executors.put(name, executor);
        }
        return executor;
    }

    public synchronized Handler getHandler(String name) {
        Handler handler = handlers.get(name);
        if (handler == null) {
            HandlerThread thread = new HandlerThread(name);
            thread.start();
            handler = new Handler(thread.getLooper());
            handlers.put(name, handler);
        }
        return handler;
    }

    /**
     * shutdownNow interrupts the running task and drops queued ones, while quitSafely lets
     * messages already due finish; a later get call for the name starts a fresh thread.
     */
    public synchronized void shutdown(String name) {
        ExecutorService executor = executors.remove(name);
        if (executor != null) {
            executor.shutdownNow();
        }
        Handler handler = handlers.remove(name);
        if (handler != null) {
            handler.getLooper().quitSafely();
        }
    }
}
