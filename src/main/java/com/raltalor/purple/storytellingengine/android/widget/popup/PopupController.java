/*
 * Shows and hides a popup container view in response to dismiss and close actions, sizes it for
 * fullscreen modes, and saves and restores whether it is shown. Playing-state changes are stored
 * in pendingVisible and are passed to the base class only while the view is visible. The PopupView
 * show and hide animations call back into the base onPlayingChanged once they finish. Wildcard
 * stage actions are queued on the nearest StageController ancestor.
 */
package com.raltalor.purple.storytellingengine.android.widget.popup;

import fullscreen.FillToWidthLayout;
import fullscreen.FillInsideLayout;
import fullscreen.DefaultFullscreenLayout;
import fullscreen.FullscreenLayoutStrategy;

import popups.ClosePopupsAction;
import popups.DismissPopupAction;
import popups.PopupModel;

import util.ColorParser;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.StorytellingState;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.ContainerWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.WidgetContainerView;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for popup widgets
 */
public class PopupController extends ContainerWidgetController<PopupModel, PopupView> {

    /**
     * Logger
     */
    private static final Logger LOG2 = LoggerFactory.getLogger(PopupController.class);

    /**
     * Last playing state given to onPlayingChanged, kept even while hidden so a later
     * dismiss-toggle show can hand it to the base class.
     */
    private boolean pendingVisible = false;

    /**
     * Hides with the view's own fade rules and reports "not playing" to the base class only after
     * hiding completes; does nothing before the view exists.
     */
    private void hidePopupView() {
        PopupView popupView = view;
        if (popupView != null) {
            popupView.hide(() -> PopupController.super.onPlayingChanged(false));
        }
    }

    /**
     * The base playing change is skipped while the popup is not VISIBLE, so a hidden popup's state
     * reaches the base class only through the show callback.
     */
    private void applyVisibility(final boolean visible) {
        final View popupView = view;
        if (popupView != null && ((PopupView) popupView).isPopupVisible()) {
            super.onPlayingChanged(visible);
        }
    }

    /**
     * Constructor
     *
     * @param engine engine of this controller
     * @param widget of this widget
     */
    public PopupController(final StorytellingEngine engine,
                           final PopupModel widget,
                           @Nullable final AbstractWidgetController<? extends BaseWidget, ? extends View> parentController) {
        super(engine, widget, parentController);
    }

    @Override
    protected PopupView createWidgetView(@NonNull final ViewGroup context) {
        return new PopupView(engine.getHost().getContext(), this);
    }

    /**
     * Goes straight to the base onVisibilityChanged, bypassing this class's visibility filter;
     * PopupView calls it with an empty Rect after hiding and before the first draw after showing.
     */
    protected void computeBaseRect(final Rect visibleRect) {
        super.onVisibilityChanged(visibleRect);
    }

    @NonNull
    @Override
    public int[] measure(@NonNull final View view, final int widthMeasureSpec, final int heightMeasureSpec) {
        // The shared location array is reused as the returned width/height pair.
        resetLocation();
        final FullscreenMode mode = widget.getFullscreenMode();
        final int outerWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        final int outerHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // With fullscreen off, the popup takes the full measure-spec size and no scale is set.
        if (mode == FullscreenMode.OFF) {
            location[0] = outerWidth;
            location[1] = outerHeight;
        } else if (!children.isEmpty()) {
            // Only the first child drives the fullscreen scale.
            final AbstractWidgetController controller = children.get(0);
            final FullscreenLayoutStrategy strategy;
            if (mode == FullscreenMode.FILL_INSIDE) {
                strategy = new FillInsideLayout();
            } else if (mode == FullscreenMode.FILL_TO_WIDTH) {
                strategy = new FillToWidthLayout();
            } else {
                // Any fullscreen mode other than FILL_INSIDE or FILL_TO_WIDTH falls back to the
                // default strategy.
                strategy = new DefaultFullscreenLayout();
            }
            final BaseWidget child = controller.getWidget();
            // The strategy turns the child's size and content size, plus the outer size, into a
            // scale; the popup itself still reports the whole outer size.
            setScale(strategy.computeLayout(controller.getEngine().getHost().getContext(),
                    child.getWidth(),
                    child.getHeight(),
                    child.getContentWidth(),
                    child.getContentHeight(),
                    outerWidth,
                    outerHeight));
            location[0] = outerWidth;
            location[1] = outerHeight;
        }
        return location;
    }

    @Override
    protected void runLoad(@Nullable final StorytellingState state, @NonNull final LoadTask task) {
        // Base loading runs first, then this popup's own sub-state, looked up by widget id, is
        // restored; a null state or missing entry keeps the defaults.
        super.runLoad(state, task);
        if (state != null) {
            final StorytellingState popupState = state.getState(getWidget().getId());
            if (popupState != null) {
                onRestoreState(popupState);
            }
        }
    }

    @Override
    protected void onPlayingChanged(final boolean playing) {
        // Recorded before the readiness check so onReady and the show callback can apply it later.
        pendingVisible = playing;
        if (isReady()) {
            applyVisibility(playing);
        }
    }

    @Override
    protected void onReady() {
        // Applies whatever playing state is current once ready, still subject to the visibility
        // check.
        applyVisibility(isPlaying());
    }

    @Override
    public void onAction(@NonNull final BaseAction action) {
        LOG2.trace("{}{}\n{}\tonStorytellingAction[action={}]", getIndent(), getClass().getSimpleName(), getIndent(), action);
        // A matching dismiss toggles the popup: a hidden view is shown and then receives
        // pendingVisible, a visible one is hidden and then receives false.
        if (action instanceof DismissPopupAction) {
            final DismissPopupAction dismissPopupAction = (DismissPopupAction) action;
            if (widget.getId().equals(dismissPopupAction.getPopupId())) {
                if (view != null) {
                    if (view.getVisibility() != View.VISIBLE) {
                        view.show(() -> PopupController.super.onPlayingChanged(pendingVisible));
                    } else {
                        view.hide(() -> PopupController.super.onPlayingChanged(false));
                    }

                }
                // Listeners are notified for a matching id even when no view exists; non-matching
                // dismiss actions are neither handled nor notified.
                action.notifyListeners();
            }
        } else if (action instanceof ClosePopupsAction) {
            // Close applies to every popup regardless of id.
            hidePopupView();
            action.notifyListeners();
        }
    }

    @Override
    protected void onStartPlaying() {
        // does nothing
    }

    @Override
    protected void onStopPlaying() {
        // does nothing
    }

    @Override
    public void onRestoreState(@NonNull final StorytellingState state) {
        super.onRestoreState(state);
        if (view != null) {
            // Restores a saved shown state instantly and with no callback, so the base playing
            // state is not updated by this path.
            if (state.getBoolean("VISIBLE", false)) {
                view.showWithAnimation(true, null);
            }
        }
    }

    @NonNull
    @Override
    protected ViewGroup.LayoutParams createLayoutParams() {
        // The popup container fills its parent in both directions.
        return new WidgetContainerView.ContainerLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
    }

    @Override
    public void onSaveState(@NonNull final StorytellingState state) {
        super.onSaveState(state);
        if (view != null) {
            // Written under the same key that onRestoreState reads.
            state.putBoolean("VISIBLE", ((PopupView) view).isPopupVisible());
        }
    }

    @Override
    public boolean handleStageAction(@NonNull final BaseAction action) {
        LOG2.trace("{}{}\t{}\tdispatchStorytellingAction[action={}]", getIndent(), getClass().getSimpleName(), getIndent(), action);
        final String label = action.getLabel();
        // For the wildcard label, the parent chain is walked up to the nearest StageController and
        // the action is queued there with this controller as source; if none is found, nothing is
        // queued.
        if ("popupWildcard".equals(label)) {
            AbstractWidgetController controller = this;
            while (controller != null) {
                if (controller instanceof StageController) {
                    ((StageController) controller).addActionToQueue(action, this);
                    break;
                }
                controller = controller.getParentController();
            }
            // A disabled wildcard action still falls through to normal handling, while an enabled
            // one stops here and returns false.
            if (!action.isEnabled()) {
                return super.handleStageAction(action);
            }
            return false;
        }
        return super.handleStageAction(action);
    }

    @Override
    public void onVisibilityChanged(final Rect visibleRect) {
        // Visibility updates are ignored while the popup is hidden.
        if (view != null && ((PopupView) view).isPopupVisible()) {
            computeBaseRect(visibleRect);
        }
    }

    @Override
    protected void applyLayout(@NonNull final View view, @NonNull final ViewGroup context) {
        super.applyLayout(view, context);
        // initial visibility
        final PopupView popupView = (PopupView) view;
        // Every popup starts invisible until a show call.
        popupView.setVisibility(View.INVISIBLE);
        // animations
        popupView.setFadeOutDuration(widget.getFadeOutDuration());
        popupView.setFadeInDuration(widget.getFadeInDuration());
        final FullscreenMode mode = widget.getFullscreenMode();
        // background
        if (!widget.isBackgroundHidden() && mode == FullscreenMode.OFF) {
            popupView.setBackgroundColor(ColorParser.toColor(widget.getBackgroundColor()));
            popupView.setOnTouchListener(new View.OnTouchListener() {
                private final int[] screenLocation = new int[2];

                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    // Only ACTION_UP is examined, but every event is consumed so touches never
                    // reach views behind the popup.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        final float eventX = event.getRawX();
                        final float eventY = event.getRawY();
                        final int childCount = popupView.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            final View child = popupView.getChildAt(i);
                            child.getLocationOnScreen(screenLocation);
                            final int rawX = screenLocation[0];
                            final int rawY = screenLocation[1];
                            final int w = child.getWidth();
                            final int h = child.getHeight();
                            // Raw screen coordinates are tested against each child's on-screen
                            // rectangle, edges included; for example, a child at (100,200) sized
                            // 50x40 contains a tap at (150,240).
                            if (eventX >= rawX && eventX <= rawX + w && eventY >= rawY && eventY <= rawY + h) {
                                return true;
                            }
                        }
                        // A tap outside every child dispatches a dismiss for this popup's own id.
                        final DismissPopupAction action = new DismissPopupAction();
                        action.setPopupId(widget.getId());
                        executeAction(action);
                    }
                    return true;
                }
            });
        } else {
            // Fullscreen popups always draw the background color and are made clickable so they
            // absorb touches.
            if (mode != FullscreenMode.OFF) {
                popupView.setBackgroundColor(ColorParser.toColor(widget.getBackgroundColor()));
                popupView.setClickable(true);
            } else {
                // A hidden background in non-fullscreen mode is transparent and has no touch
                // listener.
                popupView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
