package com.raltalor.purple.storytellingengine.android.widget.webview;

import util.ColorParser;
import util.UrlUtils;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Optional;
import com.raltalor.purple.storytellingengine.android.StorytellingConfig;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.StorytellingState;
import com.raltalor.purple.storytellingengine.android.graphics.BackgroundColorDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawable;
import com.raltalor.purple.storytellingengine.android.view.StorytellingView;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;

import styles.Interpolator;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link AbstractWidgetController} for webview based widget.
 */
public class StorytellingWebViewController extends AbstractWidgetController<WebViewWidget, StorytellingWebView>
        implements StorytellingWebView.PageLoadListener {

    /**
     * The local logger instance.
     */
    private static final Logger LOG3 = LoggerFactory.getLogger(StorytellingWebViewController.class);

    /**
     * The current callback for the running load task.
     */
    private AbstractWidgetController.LoadTask pendingCallback;

    /**
     * The viewportRect of the parent view
     */
    private final Rect viewportRect = new Rect();

    /**
     * The extendedRect of the parentView used for visibility detection. The extendedRect provides a margin
     * which is 0.5 times the height / width of the root element.
     */
    private final Rect extendedRect = new Rect();

    /**
     * Visible rect and offset of the web view on screen.
     */
    private final Rect visibleRect2 = new Rect();
    private final Point visibleOffset = new Point();

    /**
     * Visible rect of a parent view.
     */
    private final Rect parentRect = new Rect();

    /**
     * The visibility state of the currently attached web view. The state is updated in
     * {@link #updateVisibility(Rect)}.
     */
    private boolean visible;

    /**
     * A disposable for a running local file load.
     */
    private Disposable pendingLoad;

    /**
     * true if the webView currently loaded a local file.
     */
    private boolean localFileLoaded;

    /**
     * Constructor, creates a new StorytellingWebViewController for the given widget.
     */
    public StorytellingWebViewController(StorytellingEngine engine, WebViewWidget widget,
                                         AbstractWidgetController<? extends BaseWidget, ? extends View> parent) {
        super(engine, widget, parent);
    }

    /**
     * Disposes any pending load.
     */
    private void disposePendingLoad() {
        if (pendingLoad != null) {
            pendingLoad.dispose();
            pendingLoad = null;
        }
    }

    /**
     * Checks if the web view is visible within its parents.
     */
    private boolean isVisibleInParents(View webView) {
        if (webView == null || webView.getVisibility() != View.VISIBLE) {
            return false;
        }
        boolean visible = webView.getGlobalVisibleRect(visibleRect2);

        if (visible) {
            // check parents visibility
            View parent = (View) webView.getParent();
            while (parent != null && !(parent instanceof StorytellingView)) {
                if (parent.getVisibility() != View.VISIBLE) {
                    // If a parent is not visible the webView is also not visible
                    return false;
                }

                parent.getGlobalVisibleRect(parentRect);

                if (!visibleRect2.intersect(parentRect)) {
                    // The parent does not intersect with the view
                    return false;
                }

                if (parent.getParent() instanceof View) {
                    parent = (View) parent.getParent();
                } else {
                    // if we reached the root we also had an intersection
                    break;
                }
            }
            // the parent chain is visible
        } else {
            // did not test parents -> return own visible flag
            visible = ((StorytellingWebView) webView).isVisible();
        }

        return visible;
    }

    /**
     * Checks if the web view is visible within the extended rect of the root view.
     */
    private boolean isVisibleInRect(View view) {
        if (view == null) {
            return false;
        }

        boolean globalVisible = view.getGlobalVisibleRect(visibleRect2, visibleOffset);
        if (globalVisible) {
            return true;
        }
        if (StorytellingConfig.OFFSET_FIX && StorytellingConfig.FORCE_OFFSET) {
            visibleRect2.offsetTo(visibleOffset.x, visibleOffset.y);
        }

        return extendedRect.intersects(visibleRect2.left, visibleRect2.top, visibleRect2.right, visibleRect2.bottom);
    }

    /**
     * Loads the initial URL of the web widget. The page is only loaded if it is not already loaded. In order to load
     * the page even if it is previously loaded, use {@link StorytellingWebView#reset()}. If the URL is not a 'content-asset' it is loaded immediately.
     * If the URL is a 'content-asset', the content will get resolved using a background thread and the correct file
     * will be loaded on the main thread.
     */
    private void loadInitialUrl(final LoadTask callback, final StorytellingWebView webView) {
        String initialUrl = widget.getUrl();
        if (TextUtils.isEmpty(initialUrl) || webView.isLoaded()) {
            // no url or webView already loaded
            if (callback != null) {
                callback.run();
            }
            return;
        }

        // load the url
        final Uri originalUri = Uri.parse(initialUrl);

        if (UrlUtils.isAbsoluteUrl(originalUri)) {
            localFileLoaded = true;
            webView.setInitialUrl(initialUrl);
            webView.loadPage(initialUrl);

            if (callback != null) {
                callback.run();
            }
        } else {
            // resolve content asynchronously on a background thread
            disposePendingLoad();

            pendingLoad = Observable.defer(() -> {
                        // build the content url
                        return Observable.just(Optional.fromNullable(new Uri.Builder()
                                .scheme("stcontent")
                                .authority(engine.getConfig().getAuthority())
                                .appendEncodedPath(originalUri.getEncodedPath())
                                .encodedQuery(originalUri.getEncodedQuery())
                                .encodedFragment(originalUri.getEncodedFragment()).build().toString()));
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .subscribe(localUrl -> {
                        if (!TextUtils.isEmpty(localUrl)) {
                            pendingCallback = callback;

                            webView.setInitialUrl(localUrl);
                            webView.loadPage(localUrl);
                        } else if (callback != null) {
                            callback.run();
                        }
                    }, (e) -> {
                        LOG3.warn("Could not load local file: {}", e.getMessage());
                    }, () -> {
                        pendingLoad = null;
                    });
        }
    }

    /**
     * Clears the web view by loading a blank page
     */
    private void clearWebView() {
        disposePendingLoad();

        if (view != null) {
            view.loadPage("about:blank");
        }
    }

    /**
     * Creates a new {@link StorytellingWebView}.
     */
    @Override
    protected StorytellingWebView createWidgetView(ViewGroup parentView) {
        return new StorytellingWebView(engine.getHost().getContext(), this);
    }

    /**
     * Sets the visibility of the widget controller.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    protected void runLoad(StorytellingState state, final LoadTask callback) {
        if (view != null) {
            if (engine.getConfig().isReadOnly()) {
                // In read only mode the initial setup is done by the visibility changes
                callback.run();
                return;
            }

            loadInitialUrl(callback, view);
        }
    }

    @Override
    protected void preloadContent() {
        String url = widget.getUrl();
        if (!TextUtils.isEmpty(url) && !UrlUtils.isExternalUrl(url)) {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            engine.getConfig().getContentProvider().preload(path);
        }
    }

    /**
     * WebView widget controller does nothing on ready.
     */
    @Override
    protected void onReady() {
    }

    @Override
    public void onPageLoaded() {
        if (!localFileLoaded) {
            // we do not care about the load of local files
            if (pendingCallback != null) {
                pendingCallback.run();
                pendingCallback = null;
            }
        }
    }

    @Override
    protected void onStartPlaying() {
        if (view != null) {
            view.resume();
        }
    }

    @Override
    protected void onStopPlaying() {
        if (view != null) {
            view.pause();
        }
    }

    @Override
    protected void onReset() {
        if (view != null) {
            view.reset();
            pendingCallback = null;
        }
    }

    /**
     * Updates the viewport rects from the root view and then the visibility.
     */
    @Override
    public void onLayout(final int left, final int top, final int right, final int bottom) {
        super.onLayout(left, top, right, bottom);

        View rootView = engine.getRootView();

        final int rootHeight = rootView.getHeight();
        final int rootWidth = rootView.getWidth();

        final int y0 = 0;
        final int x0 = 0;
        final int y1 = rootHeight;
        final int x1 = rootWidth;

        final int halfHeight = rootHeight / 2;
        final int halfWidth = rootWidth / 2;

        viewportRect.set(x0, y0, x1, y1);
        extendedRect.set(x0 - halfWidth, y0 - halfHeight, x1 + halfWidth, y1 + halfHeight);

        updateVisibility(new Rect());
    }

    /**
     * Updates the visibility of the webView. The view is invalidated when it becomes visible; in read only mode the
     * page is loaded or cleared when the visibility changes.
     */
    @Override
    public void updateVisibility(Rect parentRect) {
        super.updateVisibility(parentRect);

        boolean visible = widget.isFullscreen() ? isVisibleInRect(view) : isVisibleInParents(view);

        if (!this.visible && visible) {
            view.invalidate();
        }

        if (this.visible != visible) {
            if (engine.getConfig().isReadOnly()) {
                if (visible) {
                    loadInitialUrl(null, view);
                } else {
                    clearWebView();
                }
            }

            this.visible = visible;
        }
    }

    @Override
    public void destroy() {
        if (view != null) {
            view.removePageLoadListener(this);
            view.release();
        }
        super.destroy();
    }

    @Override
    protected void applyLayout(View childView, ViewGroup content) {
        super.applyLayout(childView, content);
        if (childView instanceof StorytellingWebView) {
            StorytellingWebView webView = (StorytellingWebView) childView;
            webView.addPageLoadListener(this);

            final Interpolator animation = widget.getAnimation();
            if (animation != null) {
                // apply the shadow of the background drawable
                final Drawable background = childView.getBackground();
                if (background instanceof BackgroundColorDrawable) {
                    final BackgroundColorDrawable backgroundColorDrawable = (BackgroundColorDrawable) background;
                    final ShadowDrawable shadow = backgroundColorDrawable.getShadowDrawable();

                    if (shadow != null) {
                        webView.setShadowDrawable(shadow);
                    }
                }

                // make webView transparent if the color is transparent
                final int alpha = Color.alpha(ColorParser.toColor(animation.getColor()));
                if (alpha < 255) {
                    webView.setBackgroundColor(0);
                }
            }

            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }
}
