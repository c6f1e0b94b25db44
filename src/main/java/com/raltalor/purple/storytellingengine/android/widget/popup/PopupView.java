package com.raltalor.purple.storytellingengine.android.widget.popup;

import popups.PopupModel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.raltalor.purple.storytellingengine.android.EngineFactory;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.WidgetContainerView;
import com.raltalor.purple.storytellingengine.android.widget.ForegroundWidget;

public class PopupView
        extends WidgetContainerView
        implements ForegroundWidget<PopupModel, PopupController> {

    /**
     * Reference to original parent view
     */
    protected @Nullable
    ViewGroup originalParent;

    /**
     * Alpha for animation
     */
    protected float targetAlpha;

    /**
     * LayoutParams (gets cached in order to restore them when returning to original parent)
     */
    protected ViewGroup.LayoutParams originalLayoutParams;

    /**
     * Fade animation
     */
    private ViewPropertyAnimatorCompat fadeAnimation;

    /**
     * Foreground Drawable
     */
    private Drawable foregroundDrawable;

    /**
     * Fade in transition duration
     */
    private float fadeInDuration;

    /**
     * Fade out transition duration
     */
    private float fadeOutDuration;

    /**
     * Reference to PopupController
     */
    private final PopupController controller2;

    /**
     * Constructor, gets called from PopupController creating a new view instance
     *
     * @param context for views
     */
    public PopupView(final Context context,
                     @NonNull final PopupController controller) {
        super(context, controller);
        this.controller2 = controller;
    }

    @Override
    public void setForegroundDrawable(final Drawable foregroundDrawable) {
        this.foregroundDrawable = foregroundDrawable;
    }

    public AbstractWidgetController getController() {
        return getPopupController();
    }

    public PopupController getPopupController() {
        return controller2;
    }

    @Override
    public PopupModel getModel() {
        return controller2.getWidget();
    }

    /**
     * Returns whether this popup has a small window or not
     *
     * @return true = small window; false = full screen
     */
    private boolean isSmallWindow() {
        final int w = getWidth();
        final int h = getHeight();
        return w <= EngineFactory.getSmallWindowSize()
                && h <= EngineFactory.getSmallWindowSize();
    }

    /**
     * Cancels an ongoing fade animation
     */
    private void cancelFadeAnimation() {
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
            fadeAnimation = null;
        }
    }

    /**
     * Hides this view, fading it out if an animation should be used.
     *
     * @param withoutAnimation true if no animation should be used
     */
    private void hideWithAnimation(final boolean withoutAnimation, @NonNull final Runnable onHidden) {
        cancelFadeAnimation();
        if (!withoutAnimation && isSmallWindow()) {
            targetAlpha = 0;
            fadeAnimation = ViewCompat.animate(this)
                    .alpha(targetAlpha)
                    .withLayer()
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final View view) {
                            fadeAnimation = null;
                            onHidden.run();
                            finishHiding();
                        }
                    })
                    .setDuration(Math.round(fadeOutDuration * 1000));
            fadeAnimation.start();
        } else {
            onHidden.run();
            finishHiding();
        }
    }

    /**
     * Attaches this view to current activities root view.
     */
    private void attachToRootView() {
        final int viewId = controller2.getEngine().getConfig().getContainerId();
        final ViewGroup rootView = (ViewGroup) getRootView()
                .findViewById(viewId);
        originalLayoutParams = getLayoutParams();
        originalParent = (ViewGroup) getParent();
        originalParent.removeView(this);
        rootView.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Reattaches this view to the parent view that it has originally been
     * added to.
     */
    private void restoreParent() {
        if (originalParent != null) {
            final ViewGroup parent = (ViewGroup) getParent();
            parent.removeView(this);
            originalParent.addView(this, originalLayoutParams);
        }
    }

    /**
     * Resets this view once it has been hidden
     */
    private void finishHiding() {
        setAlpha(1f);
        setVisibility(INVISIBLE);
        controller2.computeBaseRect(new Rect());
        if (controller2.getWidget().getFullscreenMode() != FullscreenMode.OFF) {
            restoreParent();
        }
    }

    @Override
    protected void computeChildBounds(final View child, final Rect childBounds) {
        final FullscreenMode mode = controller2.getWidget().getFullscreenMode();
        if (mode == FullscreenMode.OFF) {
            super.computeChildBounds(child, childBounds);
        } else {
            final int parentWidth = childBounds.right - childBounds.left;
            final int parentHeight = childBounds.bottom - childBounds.top;
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            if (mode == FullscreenMode.FILL_TO_WIDTH) {
                childBounds.left = 0;
                childBounds.top = 0;
                childBounds.right = childWidth;
                childBounds.bottom = Math.min(parentHeight, childHeight);
            } else if (mode == FullscreenMode.FILL_INSIDE) {
                childBounds.left = (parentWidth / 2) - (childWidth / 2);
                childBounds.top = (parentHeight / 2) - (childHeight / 2);
                childBounds.right = childBounds.left + childWidth;
                childBounds.bottom = childBounds.top + childHeight;
            }
        }
    }

    /**
     * Called by PopupController when it has received
     * DismissPopupAction with right id, so that
     * this view gets hidden
     *
     * @param onHidden Callback that is run once this view has been hidden.
     */
    public void hide(@NonNull final Runnable onHidden) {
        final boolean withoutAnimation = fadeOutDuration == 0f;
        hideWithAnimation(withoutAnimation, onHidden);
    }

    /**
     * Returns Fade in transition duration
     *
     * @return fadeInDuration
     */
    public float getFadeInDuration() {
        return fadeInDuration;
    }

    /**
     * Returns Fade out transition duration
     *
     * @return fadeOutDuration
     */
    public float getFadeOutDuration() {
        return fadeOutDuration;
    }

    @Override
    public Drawable getForegroundDrawable() {
        return foregroundDrawable;
    }

    /**
     * Returns whether this PopupView is currently visible or not
     *
     * @return true = visible, false = hidden
     */
    public boolean isPopupVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Called by PopupController when it has received
     * DismissPopupAction with right id, so that this view gets shown
     *
     * @param onShown Callback (gets executed on main thread, see {@link Handler#post(Runnable)}) after the fade in animation has finished.
     */
    public void show(@NonNull final Runnable onShown) {
        final boolean withoutAnimation = fadeInDuration == 0f;
        showWithAnimation(withoutAnimation, onShown);
    }

    /**
     * Called by PopupController to show this Widget
     *
     * @param withoutAnimation true if no animation should be used
     */
    public void showWithAnimation(final boolean withoutAnimation, @Nullable final Runnable onShown) {
        cancelFadeAnimation();
        if (controller2.getWidget().getFullscreenMode() != FullscreenMode.OFF) {
            attachToRootView();
        }
        setVisibility(VISIBLE);
        final Handler handler = getHandler();
        // recompute base rect before the next draw
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                controller2.computeBaseRect(new Rect());
                return true;
            }
        });
        if (!withoutAnimation && isSmallWindow()) {
            setAlpha(0);
            targetAlpha = 1;
            fadeAnimation = ViewCompat.animate(this)
                    .alpha(targetAlpha)
                    .withLayer()
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final View view) {
                            fadeAnimation = null;
                            if (onShown != null) {
                                handler.post(onShown);
                            }
                        }
                    })
                    .setDuration(Math.round(fadeInDuration * 1000));
        } else if (onShown != null) {
            handler.post(onShown);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (foregroundDrawable != null) {
            foregroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            foregroundDrawable.draw(canvas);
        }
    }

    /**
     * Sets Fade in transition duration
     */
    public void setFadeInDuration(final float fadeInDuration) {
        this.fadeInDuration = fadeInDuration;
    }

    /**
     * Sets Fade out transition duration
     */
    public void setFadeOutDuration(final float fadeOutDuration) {
        this.fadeOutDuration = fadeOutDuration;
    }

}
