package com.raltalor.purple.storytellingengine.android.widget.webview;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the scripts that web widgets inject into their pages.
 */
public class JavascriptManager {

    private final Context context;

    private final Map<Integer, String> scripts = new HashMap<>();

    public JavascriptManager(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * @return the text of the raw script resource, read once and then kept
     */
    public synchronized String getScript(int resId) {
        String script = scripts.get(resId);
        if (script == null) {
            try (InputStream in = context.getResources().openRawResource(resId)) {
                script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException("Could not read script " + resId, e);
            }
            scripts.put(resId, script);
        }
        return script;
    }
}
