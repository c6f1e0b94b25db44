/*
 * A WebView for a web widget, set up once in the constructor with JavaScript, DOM storage and
 * autoplay on, a client holding the shared JavascriptManager, and one JavaScript interface per
 * engine config entry. Callers then load pages and pause and resume it, and finally call release,
 * which frees the listeners and closes the Closeable interfaces before destroying the view. Scroll
 * checks and size changes also consult the controller.
 */
package com.raltalor.purple.storytellingengine.android.widget.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawable;

import com.raltalor.purple.storytellingengine.android.EngineConfig;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The web view of a web widget. Its {@link StorytellingWebViewClient} serves the content files and injects the
 * scripts; listeners hear when a page has loaded.
 */
@SuppressLint("ViewConstructor")
public class StorytellingWebView extends WebView {

    /**
     * Told when a page has finished loading.
     */
    public interface PageLoadListener {
        void onPageLoaded();
    }

    private final StorytellingWebViewController controller;

    /**
     * Insertion-ordered and without duplicates, so adding the same listener twice keeps one entry.
     */
    private final Set<PageLoadListener> pageLoadListeners = new LinkedHashSet<>();

    private final Rect visibleRect = new Rect();

    /**
     * Whether a page (other than the blank page) is loaded; written by the client.
     */
    boolean loaded;

    private String initialUrl;

    private ShadowDrawable shadowDrawable;

    /**
     * The JavaScript interface objects added from the engine config, closed on release.
     */
    private final List<Object> javascriptInterfaces = new ArrayList<>();

    @SuppressLint("SetJavaScriptEnabled")
    public StorytellingWebView(Context context, StorytellingWebViewController controller) {
        super(context);
        this.controller = controller;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // The JavascriptManager is looked up by name in the engine's services and passed to the
        // client.
        JavascriptManager scripts = controller.getEngine().getService("javascriptManager");
        setWebViewClient(new StorytellingWebViewClient(this, scripts));
        for (Map.Entry<String, EngineConfig.JavascriptInterfaceFactory> entry
                : controller.getEngine().getConfig().getJavascriptInterfaces().entrySet()) {
            // Each factory gets this view; the key becomes the name page scripts use for the
            // object, which is kept so release can close it.
            Object javascriptInterface = entry.getValue().create(this);
            javascriptInterfaces.add(javascriptInterface);
            addJavascriptInterface(javascriptInterface, entry.getKey());
        }
    }

    public StorytellingWebViewController getController() {
        return controller;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadPage(String url) {
        loadUrl(url);
    }

    public void setInitialUrl(String url) {
        initialUrl = url;
    }

    /**
     * Loads the initial page again.
     */
    public void reset() {
        // Cleared before reloading, so isLoaded stays false until the client marks the page
        // loaded; with no initial URL only the flag changes.
        loaded = false;
        if (initialUrl != null) {
            loadPage(initialUrl);
        }
    }

    public void resume() {
        onResume();
        // resumeTimers resumes the JavaScript timers of every WebView in the process, while pause
        // does not pause them.
        resumeTimers();
    }

    public void pause() {
        onPause();
    }

    public void release() {
        pageLoadListeners.clear();
        // Listeners are cleared and loading stopped before the interfaces are closed; destroy
        // comes last, and the view must not be used after it.
        stopLoading();
        for (Object javascriptInterface : javascriptInterfaces) {
            if (javascriptInterface instanceof Closeable) {
                try {
                    ((Closeable) javascriptInterface).close();
                } catch (IOException ignored) {
                    // nothing left to release
                }
            }
        }
        javascriptInterfaces.clear();
        destroy();
    }

    public void runScript(String script) {
        evaluateJavascript(script, null);
    }

    /**
     * Called by the client when a page has finished; redraws the view.
     */
    void notifyPageFinished() {
        // postInvalidate works from any thread, so the client may call this off the UI thread.
        postInvalidate();
    }

    public Collection<PageLoadListener> getPageLoadListeners() {
        // A read-only view of the live set, so later adds and removes show through it.
        return Collections.unmodifiableSet(pageLoadListeners);
    }

    public void addPageLoadListener(PageLoadListener listener) {
        pageLoadListeners.add(listener);
    }

    public void removePageLoadListener(PageLoadListener listener) {
        pageLoadListeners.remove(listener);
    }

    public void setShadowDrawable(ShadowDrawable shadowDrawable) {
        this.shadowDrawable = shadowDrawable;
        invalidate();
    }

    /**
     * @return whether the view is shown and some part of it is on screen
     */
    public boolean isVisible() {
        // getLocalVisibleRect is false when the view is clipped away entirely, so a view that is
        // shown but scrolled off counts as not visible.
        return isShown() && getLocalVisibleRect(visibleRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shadowDrawable != null) {
            // The shadow fills the whole view and is drawn before super.onDraw, so the page is
            // painted over it.
            shadowDrawable.setBounds(0, 0, getWidth(), getHeight());
            shadowDrawable.draw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // A swipe the controller claims counts as scrollable, so parents that check canScroll
        // leave the gesture to this view.
        return super.canScrollHorizontally(direction) || controller.canSwipeHorizontally(direction);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return super.canScrollVertically(direction) || controller.canSwipeVertically(direction);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        controller.onLayout(0, 0, w, h);
    }
}
