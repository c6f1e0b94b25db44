/*
 * Loads an image widget's picture off the main thread and shows it in its StorytellingImageView,
 * either during the widget's load phase or lazily, once the view becomes visible. The lifecycle
 * callbacks and the ImageLoadTask share loadingState and loadTask. scheduleLoad marks the image
 * LOADING and waits for the view through ViewUtils.runWhenReady. The task then decodes the image
 * on loadExecutor and, on success, sets the drawable, marks it LOADED and tells the optional load
 * listener. Leaving the screen, stopping or unloading cancels the task or drops the drawable,
 * which sets the state back to UNLOADED.
 */
package com.raltalor.purple.storytellingengine.android.widget.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import util.SafeAsyncTask;
import util.UriUtils;
import util.ViewUtils;

import media.ImageFullscreenFragment;
import image.ImageWidget;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.StorytellingState;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawable;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.VisibilityAwareWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;

import style.BorderStyle;

import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A controller for {@link ImageWidget}
 *
 * @see StorytellingImageView
 */
public class ImageController extends VisibilityAwareWidgetController<ImageWidget, StorytellingImageView> {

    /**
     * UNLOADED goes to LOADING in scheduleLoad, and LOADING goes to LOADED in onSuccess;
     * cancelLoading, unloadImage and a non-cancelled failure set the state back to UNLOADED.
     */
    private enum ImageLoadingState {UNLOADED, LOADING, LOADED}

    private static final Logger LOG = LoggerFactory.getLogger(ImageController.class);

    /**
     * Decided once from the source at construction; a local image is never prefetched and counts
     * towards lazy loading.
     */
    private final boolean isStoredLocally;

    private StorytellingImageView imageView;

    private ImageLoadingState loadingState;

    /**
     * True when the session enables lazy loading or the source is local, unless preload is forced;
     * for example, a local image with lazy loading off in the session is still lazy.
     */
    protected final boolean lazyLoading;

    protected final com.raltalor.purple.storytellingengine.android.graphics.BitmapLoadingService bitmapLoadingService;

    /**
     * Set to the running task; it is null when no load is running and is cleared by cancelLoading
     * and by the task's onFinished.
     */
    private ImageLoadTask loadTask;

    private final ExecutorService loadExecutor;


    public ImageController(StorytellingEngine serviceRegistry, ImageWidget image, AbstractWidgetController<? extends BaseWidget, ? extends View> parentController) {
        super(serviceRegistry, image, parentController);
        // The service is looked up by a string key and cast, so a service of another type under
        // that key throws ClassCastException here.
        this.bitmapLoadingService = (com.raltalor.purple.storytellingengine.android.graphics.BitmapLoadingService) serviceRegistry.getService("bitmapLoadingService");
        isStoredLocally = UriUtils.isLocal(image.getSource());
        lazyLoading = (serviceRegistry.getSession().isLazyLoadingEnabled() || isStoredLocally) && !isPreloadForced();
        loadingState = ImageLoadingState.UNLOADED;
        this.loadExecutor = storytellingContext.getExecutors().getExecutor("LazyLoadingThread");
    }

    @Override
    protected void onWidgetClick(final View view) {
        super.onWidgetClick(view);
        // Only fully tangible images open the fullscreen view.
        if (STWidget.TangibilityType.ALL == model.getTangibility()) {
            ImageFullscreenFragment fragment = ImageFullscreenFragment.newInstance(storytellingContext.getSession(), model);
            FragmentManager manager = ((FragmentActivity) imageView.getContext()).getSupportFragmentManager();
            // Any earlier fullscreen entry is popped with its tag first, so repeated clicks leave
            // one fullscreen fragment on the back stack, not a stack of them.
            manager.popBackStack("image_fullscreen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            manager.beginTransaction().add(android.R.id.content, fragment).addToBackStack("image_fullscreen").commit();
        }
    }

    @Override
    protected void onBecameVisible(final StorytellingImageView widget) {
        super.onBecameVisible(widget);
        // A load that is running or already done is not started again; visibility-driven loads
        // fade in and pass no listener.
        if (lazyLoading && loadingState == ImageLoadingState.UNLOADED) {
            scheduleLoad(true, null);
        }
    }

    @Override
    protected void onBecameInvisible(final StorytellingImageView widget) {
        super.onBecameInvisible(widget);
        // Only lazy images free their drawable off screen; an eagerly loaded image keeps it.
        if (lazyLoading) {
            switch (loadingState) {
                case LOADING:
                    cancelLoading();
                    break;
                case LOADED:
                    unloadImage();
                    break;
            }
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    protected void onResume() {
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected void onPrefetch() {
        // Local and empty sources are never prefetched.
        if (!TextUtils.isEmpty(model.getSource()) && !isStoredLocally) {
            storytellingContext.getSession().getPrefetcher().prefetch(model.getSource());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels a load in flight but keeps a drawable that has already loaded.
        cancelLoading();
    }

    @Override
    protected void onUnload() {
        unloadImage();
    }

    @Override
    public void release() {
        super.release();
        unloadImage();
    }

    @Override
    protected void onLoad(final StorytellingState state, final AbstractWidgetController.LoadListener callback) {
        // Lazy images and empty sources report loaded at once; otherwise the listener is called
        // from the task's notifyLoadFinished once decoding ends.
        if (lazyLoading || TextUtils.isEmpty(model.getSource())) {
            callback.onLoaded();
        } else {
            loadLazily(callback);
        }
    }

    @Override
    protected StorytellingImageView createWidgetView(final ViewGroup parent) {
        return new StorytellingImageView(storytellingContext.getEnvironment().getContext(), this);
    }

    @Override
    protected void onViewCreated(final View view, final ViewGroup parent) {
        super.onViewCreated(view, parent);
        if (view instanceof StorytellingImageView) {
            imageView = (StorytellingImageView) view;
            imageView.setBackground(null);
            imageView.setContentDescription(model.getContentDescription());
            if (STWidget.TangibilityType.ALL == model.getTangibility()) {
                setupTangibleView(imageView);
            }
            BorderStyle attributes = model.getBorder();
            // Border, background and shadow drawables all come from the border style; without one,
            // none of them is set.
            if (attributes != null) {
                imageView.setBorderRadius(attributes.getCornerRadius());

                com.raltalor.purple.storytellingengine.android.graphics.BorderDrawable border = com.raltalor.purple.storytellingengine.android.graphics.BorderDrawableFactory.create(storytellingContext, attributes);
                imageView.setBorderDrawable(border);

                Drawable background = com.raltalor.purple.storytellingengine.android.graphics.BackgroundDrawableFactory.create(storytellingContext, attributes);
                imageView.setBackgroundDrawable(background);

                ShadowDrawable shadow = ShadowDrawable.create(storytellingContext, attributes);
                imageView.setShadowDrawable(shadow);
            }
        }
    }

    @Override
    public void onLayout(int left, int top, int right, int bottom) {
        super.onLayout(left, top, right, bottom);
        ViewGroup canvas = storytellingContext.getView();
        final int cavasHeight = canvas.getHeight();
        final int cavasWidth = canvas.getWidth();
        // preload area extends half a canvas beyond each edge
        final int canvasPaddingY = cavasHeight / 2;
        final int canvasPaddingX = cavasWidth / 2;
        preloadBounds.set(-canvasPaddingX, -canvasPaddingY, cavasWidth + canvasPaddingX, cavasHeight + canvasPaddingY);
        // An image that is already loaded is decoded again through a non-animated load; otherwise
        // the visible rect is reset to empty.
        if (loadingState == ImageLoadingState.LOADED) {
            reloadImage();
        } else {
            setVisibleRect(new Rect());
        }
    }

    @Override
    protected void onScaleFactorChanged(float scaleFactor) {
        // widgetView is null until the view has been created, so the scale is only applied once
        // there is a view.
        if (widgetView != null) {
            ((StorytellingImageView) widgetView).setScaleFactor(scaleFactor);
        }
    }

    private void setupTangibleView(final StorytellingImageView widget) {
        enableClickHandling(widget);
    }

    private void loadLazily(final AbstractWidgetController.LoadListener callback) {
        scheduleLoad(false, callback);
    }

    private void reloadImage() {
        scheduleLoad(false, null);
    }

    private void scheduleLoad(final boolean animateOnLoad, final AbstractWidgetController.LoadListener callback) {
        // The state becomes LOADING before the source check, so that a caller sees the load as
        // started straight away.
        loadingState = ImageLoadingState.LOADING;
        // An empty source has nothing to decode: the state goes straight to LOADED, no task is
        // made and no listener is called here.
        if (TextUtils.isEmpty(model.getSource())) {
            loadingState = ImageLoadingState.LOADED;
            return;
        }
        // The task is only created once imageView is ready, because onPreExecute and onSuccess
        // write to it.
        ViewUtils.runWhenReady(imageView, () -> startLoading(animateOnLoad, callback));
    }

    private void startLoading(boolean animateOnLoad, AbstractWidgetController.LoadListener callback) {
        loadTask = new ImageLoadTask(animateOnLoad, callback);
        try {
            // Any exception from starting the task is caught and logged at debug level.
            loadTask.executeOnExecutor(loadExecutor);
        } catch (Exception e) {
            LOG.debug("Failed to load image: {}", e.toString());
        }
    }

    private void cancelLoading() {
        // Does nothing when no task is running, so the state is left as it is.
        if (loadTask != null) {
            loadingState = ImageLoadingState.UNLOADED;
            // Passing true asks the task to interrupt its worker thread; onFailure logs that
            // interruption at debug level.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private void unloadImage() {
        cancelLoading();
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
        // Always ends UNLOADED, even when no task was running.
        loadingState = ImageLoadingState.UNLOADED;
    }

    /**
     * Decodes the image in the background and then applies the result to the controller's view and
     * state; each instance carries whether to fade in and which listener to notify.
     */
    private class ImageLoadTask extends SafeAsyncTask<Void, Void, Drawable> {

        private final boolean animateOnLoad;
        private final AbstractWidgetController.LoadListener callback;

        ImageLoadTask(final boolean animateOnLoad, final AbstractWidgetController.LoadListener callback) {
            this.animateOnLoad = animateOnLoad;
            this.callback = callback;
        }

        @Override
        public Drawable performInBackground(Void... voids) throws NoSuchAlgorithmException {
            // Lowers the worker thread's priority so that decoding competes less with UI work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            return decodeDrawable();
        }

        @Override
        protected void onFinished() {
            loadTask = null;
        }

        @Override
        protected void onFailure(final Exception exception) {
            if (exception instanceof InterruptedException) {
                LOG.debug("Cancelled loading image: {}", exception.getMessage());
            } else {
                LOG.error("Error loading image: {}", exception, exception);
            }
            // A cancelled task leaves the state to cancelLoading, which has already set UNLOADED.
            if (!isCancelled()) {
                loadingState = ImageLoadingState.UNLOADED;
            }
            notifyLoadFinished();
        }

        @Override
        protected void onSuccess(final Drawable drawable) {
            // A task cancelled after decoding neither shows its drawable nor notifies the
            // listener.
            if (isCancelled()) {
                return;
            }
            loadingState = ImageLoadingState.LOADED;
            imageView.setImageDrawable(drawable);
            if (animateOnLoad) {
                // Fades from the alpha of 0 set in onPreExecute up to the model's opacity over 100
                // ms; the shadow is shown only if alpha ends at full 1.0, so an opacity of 0.5
                // hides it.
                imageView.animate().alpha(model.getOpacity()).setDuration(100).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        StorytellingImageView widget = imageView;
                        if (widget != null) {
                            ShadowDrawable shadow = widget.getShadowDrawable();
                            if (shadow != null) {
                                shadow.setVisible(widget.getAlpha() >= 1.0f, false);
                            }
                        }
                    }
                }).start();
            }
            notifyLoadFinished();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (animateOnLoad && imageView != null) {
                imageView.setAlpha(0.0f);
            }
        }

        private Drawable decodeDrawable() throws NoSuchAlgorithmException {
            final float scaleFactor = displayScale;
            // Model size is scaled to pixels and truncated by the int cast; for example, a width
            // of 101 at scale 1.5 gives 151.
            int width = (int) (model.getWidth() * scaleFactor);
            int height = (int) (model.getHeight() * scaleFactor);
            return bitmapLoadingService.loadDrawable(model.getSource(), width, height);
        }

        private void notifyLoadFinished() {
            // Visibility-driven loads and reloads pass no listener, so they notify no one.
            if (callback != null) {
                AbstractWidgetController.WidgetState state = getState();
                // A lazy controller only reports while its widget state is LOADING, and no
                // controller reports after it has been DESTROYED.
                if (lazyLoading && state != AbstractWidgetController.WidgetState.LOADING) {
                    return;
                }
                if (state == AbstractWidgetController.WidgetState.DESTROYED) {
                    return;
                }
                callback.onLoaded();
            }
        }
    }

}
