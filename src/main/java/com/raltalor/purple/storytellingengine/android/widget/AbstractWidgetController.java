/*
 * Drives one story widget from its data model to an Android view and through a lifecycle of
 * DESTROYED, CREATED, LOADING and READY, where setState rejects any move that checkTransition does
 * not allow. The usual call order is createView (DESTROYED to CREATED), then load, which hands off
 * to the subclass's runLoad and turns READY when the subclass runs its completion task; reset
 * returns to CREATED and destroy to DESTROYED. The playing flag is kept apart from the state, so
 * the start-playing callbacks fire either when a playing widget turns ready or when playing
 * changes on a ready one. Actions from widget events go up the parent chain or to the root stage,
 * and two touch paths turn swipe gestures into the widget's swipe events.
 */
package com.raltalor.purple.storytellingengine.android.widget;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;

import com.raltalor.purple.storytellingengine.android.ActionListener;
import com.raltalor.purple.storytellingengine.android.EngineLifecycle;
import com.raltalor.purple.storytellingengine.android.StorytellingConfig;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.StorytellingEngineImpl;
import com.raltalor.purple.storytellingengine.android.StorytellingState;
import com.raltalor.purple.storytellingengine.android.graphics.BackgroundColorDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.BorderColorDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.GraphicsFactory;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.animation.AnimationControl;
import com.raltalor.purple.storytellingengine.android.widget.animation.AnimationFactory;
import com.raltalor.purple.storytellingengine.android.widget.animation.KeyframeAnimationAction;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;

import common.Pair2;
import util.ThreadChecker;
import util.ViewUtils;
import actions.JumpToSceneAction;
import styles.Interpolator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base widget controller. Extend to add custom controllers for customs widgets.
 */
public abstract class AbstractWidgetController<W extends BaseWidget, V extends View>
        implements ActionListener {

    /**
     * Each value's ordinal order is relied on: destroy and reset compare ordinals to skip work on
     * widgets that were never created or never loaded.
     */
    public enum WidgetState {
        DESTROYED,
        CREATED,
        LOADING,
        READY
    }

    /**
     * Completion callback handed to runLoad; running it while the widget is still LOADING makes
     * the widget READY.
     */
    public interface LoadTask {
        void run();
    }

    private static final Logger LOG =
            LoggerFactory.getLogger(AbstractWidgetController.class);

    protected final StorytellingEngine engine;

    protected final AbstractWidgetController<? extends BaseWidget, ? extends View>
            parentController;

    protected final W widget;

    /**
     * One AnimationControl per widget event id, filled by initAnimations in the constructor; it
     * always holds an "enter" entry, so getEnterAnimation never returns null.
     */
    private final Map<String, AnimationControl> animations =
            new HashMap<>();

    private WidgetState state = WidgetState.DESTROYED;

    /**
     * Whether the widget should play; it is independent of the state, so it can be set before the
     * widget is ready and take effect later.
     */
    private boolean playing;

    protected ViewGroup container;

    protected V view;

    /**
     * Set by initSwipe when the widget has at least one swipe event; both touch paths and canSwipe
     * check it first.
     */
    private boolean hasSwipeActions;

    /**
     * Swipe event ids mapped to their events; initSwipe adds to it and never clears it, and the
     * SwipeTouchListener reads the same map instance.
     */
    protected final Map<String, WidgetEvent> swipeActions = new HashMap<>();

    /**
     * Platform touch slop in pixels, read in createView; it stays 0 until a view has been created.
     */
    private int touchSlop;

    /**
     * Touch-down position saved by onSwipeTouch; SwipeTouchListener keeps its own start point
     * instead.
     */
    private float downX;

    private float downY;

    /**
     * Current display scale as set by setScale; it starts at 0 until setScale is first called, so
     * measure gives 0 for fixed sizes before that.
     */
    protected float scale;

    /**
     * Scratch rectangle and offset filled by getGlobalVisibleRect in isVisibleOnScreen, kept as
     * fields so no new objects are made per check.
     */
    private final Rect visibleRect = new Rect();

    private final Point offset = new Point();

    /**
     * Area the widget is shown in, copied in by setVisibleRect and tested against in
     * isVisibleOnScreen.
     */
    protected final Rect screenRect = new Rect();

    protected float previousScale;

    /**
     * Listeners waiting for the current load; each is called once when the widget turns ready, and
     * reset discards them if the load is abandoned.
     */
    private final List<LoadListener> pendingLoads = new ArrayList<>();

    private final List<EngineLifecycle> listeners = new ArrayList<>();

    /**
     * Checks the transition first, so an illegal move throws before any field changes. Reaching
     * READY always calls onReady, and if playing was already set, it also starts playback and
     * notifies the lifecycle listeners, because onPlayingChanged skips widgets that are not ready.
     */
    protected void setState(WidgetState newState) {
        ThreadChecker.assertMainThread();
        checkTransition(state, newState);
        state = newState;
        if (state == WidgetState.READY) {
            onReady();
            if (playing) {
                LOG.info("[{}] {}{}@{}\tonStartPlaying",
                        engine.getFilename(),
                        getIndent(),
                        this.getClass().getSimpleName(),
                        Integer.toHexString(hashCode()));
                onStartPlaying();
                for (EngineLifecycle listener : listeners) {
                    listener.onWidgetStartPlaying();
                }
            }
        }
    }

    /**
     * Allowed moves: DESTROYED to CREATED; CREATED to DESTROYED or LOADING; LOADING to CREATED or
     * READY; READY to CREATED. So a READY widget must be reset to CREATED before it can be loaded
     * again or destroyed.
     */
    private void checkTransition(final WidgetState from, final WidgetState to) {
        switch (from) {
            case DESTROYED:
                checkStateAllowed(to, EnumSet.of(WidgetState.CREATED));
                break;

            case CREATED:
                checkStateAllowed(to, EnumSet.of(WidgetState.DESTROYED,
                        WidgetState.LOADING));
                break;
            case LOADING:
                checkStateAllowed(to, EnumSet.of(WidgetState.CREATED,
                        WidgetState.READY));
                break;
            case READY:
                checkStateAllowed(to, EnumSet.of(WidgetState.CREATED));
                break;
        }
    }

    private static void checkStateAllowed(final WidgetState newState,
                                          final EnumSet<WidgetState> allowedStates) {
        if (!allowedStates.contains(newState)) {
            throw new IllegalStateException(String.format(
                    "Cannot switch to state %s, allowed states: %s", newState, allowedStates));
        }
    }

    public interface LoadListener {

        void onLoaded();
    }

    /**
     * Returns null when no event with this id exists; "enter" is always present.
     */
    @Nullable
    public AnimationControl getAnimation(final String id) {
        return animations.get(id);
    }

    @NonNull
    public List<AnimationControl> getAnimations() {
        // Returns a read-only snapshot, so later changes to the map do not show in the list.
        return Collections.unmodifiableList(new ArrayList<>(animations.values()));
    }

    /**
     * MATCH_PARENT gives size -1 by -1 (the platform's MATCH_PARENT value) at position 0,0; every
     * other mode uses the widget's own width, height, x and y.
     */
    protected ViewGroup.LayoutParams createLayoutParams() {

        LayoutMode mode = widget.getLayoutMode();
        switch (mode) {
            case MATCH_PARENT:
                return new WidgetContainerView.ContainerLayoutParams(-1, -1, 0, 0);
            case RELATIVE:
            case ABSOLUTE:
            default:
                return new WidgetContainerView.ContainerLayoutParams(widget.getWidth(),
                        widget.getHeight(),
                        widget.getX(),
                        widget.getY());
        }
    }

    @NonNull
    public StorytellingEngine getEngine() {

        return engine;
    }

    @NonNull
    public W getWidget() {

        return widget;
    }

    /**
     * For each event, picks out only the keyframe animation actions and builds one control keyed
     * by the event id; another event with the same id replaces the earlier entry. If no event is
     * called "enter", an empty enter animation is added, because updatePivot and isEntering call
     * it without a null check.
     */
    private void initAnimations() {

        for (WidgetEvent widgetEvent : widget.getEvents()) {
            List<KeyframeAnimationAction> keyframeActions = new ArrayList<>();
            List<BaseAction> actions = widgetEvent.getActions();
            int actionsSize = actions.size();
            for (int i = 0; i < actionsSize; ++i) {
                BaseAction baseAction = actions.get(i);
                if (baseAction instanceof KeyframeAnimationAction) {
                    KeyframeAnimationAction keyframeAction = (KeyframeAnimationAction)baseAction;
                    keyframeActions.add(keyframeAction);
                }
            }
            final String eventId = widgetEvent.getId();
            animations.put(eventId,
                    AnimationFactory.create(engine, widget, keyframeActions, eventId));
        }

        if (!animations.containsKey("enter")) {
            animations.put("enter", AnimationFactory.create(engine,
                    widget,
                    Collections.emptyList(),
                    "enter"));
        }
    }

    /**
     * Animations are built here so that getAnimation works before any view exists; location is
     * allocated once and reused by every measure call.
     */
    protected AbstractWidgetController(StorytellingEngine engine, W
            widget,
            final AbstractWidgetController<? extends BaseWidget, ? extends View> parentController) {
        this.engine = engine;
        this.widget = widget;
        this.parentController = parentController;
        initAnimations();
        location = new int[2];
    }

    /**
     * Loads this widget. The listener is notified once the widget has become ready; while a
     * load is already running no second load is started.
     *
     * @param previousState state previously obtained from {@link #saveState(StorytellingState)},
     *                      or null
     */
    public final void load(final StorytellingState previousState, final LoadListener listener) {
        // A READY widget answers at once. Otherwise the listener is queued, and only the first
        // call starts runLoad; later calls during LOADING just wait in pendingLoads. createView
        // must have run first, since moving to LOADING from DESTROYED throws.
        ThreadChecker.assertMainThread();
        if (getState() == WidgetState.READY) {
            listener.onLoaded();
            return;
        }
        pendingLoads.add(listener);
        WidgetState state = getState();
        if (state != WidgetState.LOADING) {
            setState(WidgetState.LOADING);
            AbstractWidgetController<W, V> thiz = this;
            runLoad(previousState, () -> {
                // If the widget was reset or destroyed while loading, the state is no longer
                // LOADING and a late completion is ignored; reset already cleared the queued
                // listeners.
                if (thiz.getState() == WidgetState.LOADING) {
                    ThreadChecker.assertMainThread();
                    for (final AnimationControl animation : animations.values()) {
                        // Reset all animations to zero after loading.
                        animation.seekTo(0L);
                    }
                    // READY is set before the listeners run, so a listener that calls load again
                    // is answered at once rather than queued.
                    thiz.setState(WidgetState.READY);
                    // Loops over a copy so that a listener adding to pendingLoads during the
                    // callback cannot break the iteration; the list is cleared afterwards.
                    for (LoadListener loadListener : new CopyOnWriteArrayList<>(pendingLoads)) {
                        loadListener.onLoaded();
                    }
                    pendingLoads.clear();
                }
            });
        }
    }

    /**
     * Same as load with no previous state.
     */
    public final void load(LoadListener listener) {
        load(null, listener);
    }

    /**
     * Override this method to allow a subclass to load itself. Once loaded, the subclass should
     * call the task to signal the load has completed.
     *
     * @param task run this to signal the load has completed. Run in the main thread.
     */
    protected abstract void runLoad(@Nullable final StorytellingState previousState,
                                    final LoadTask task);

    /**
     * Override this method to allow a subclass do some preload of content before
     * displaying to user
     */
    protected abstract void preloadContent();

    /**
     * Hooks called by this class: onReady on entering READY, the start and stop hooks only while
     * READY, and onReset from reset before the state drops back to CREATED.
     */
    protected abstract void onReady();
    protected abstract void onStartPlaying();
    protected abstract void onStopPlaying();
    protected abstract void onReset();

    /**
     * Whether {@link #saveState(StorytellingState)} stores the state of this widget.
     */
    public boolean shouldSaveState() {
        return true;
    }

    /**
     * Collects this widget's state into a fresh container and stores it under the widget id only
     * when onSaveState wrote something, so widgets with nothing to save leave no entry.
     */
    public void saveState(StorytellingState storytellingState) {
        if (shouldSaveState()) {
            StorytellingState widgetState = new StorytellingState();
            onSaveState(widgetState);
            if (!widgetState.isEmpty()) {
                storytellingState.putState(widget.getId(), widgetState);
            }
        }
    }

    /**
     * Override to write the state of this widget into the given state.
     */
    public void onSaveState(StorytellingState storytellingState) {}

    public void onRestoreState(final StorytellingState storytellingState) {}

    @NonNull
    protected abstract V createWidgetView(ViewGroup container);

    @CallSuper
    protected void applyLayout(@NonNull View theView, ViewGroup container) {

        // Copies the model's layout params, name (as content description), drawables, rotation and
        // opacity onto the view, then sets up swipe handling. Subclasses that override must call
        // this too, since the swipe listener is installed here.
        theView.setLayoutParams(createLayoutParams());
        theView.setContentDescription(widget.getName());
        Interpolator animation = widget.getAnimation();
        if (animation != null) {
            // Background and foreground drawables come from the widget's animation style; the
            // foreground is only used if the view can hold one.
            Pair2<Drawable, Drawable>
                    drawables = GraphicsFactory.createDrawables(engine, animation);
            theView.setBackground(drawables.background);
            if (theView instanceof ForegroundWidget) {
                ((ForegroundWidget)theView).setForegroundDrawable(drawables.foreground);
            }

        }

        if (widget.getLayoutMode() == LayoutMode.ABSOLUTE) {
            float anchorX = widget.getAnchorX();
            if (anchorX != 0) {
                theView.setRotationX(anchorX);
            }
            float anchorY = widget.getAnchorY();
            if (anchorY != 0) {
                theView.setRotationY(anchorY);
            }
            float rotation = widget.getRotation();
            if (rotation != 0) {
                theView.setRotation(rotation);
            }
        }
        float opacity = widget.getOpacity();
        // Opacity 1.0 is left alone so the view keeps its default alpha.
        if (opacity != 1.0f) {
            theView.setAlpha(opacity);
        }
        initSwipe(theView);
    }


    public final V createView(@Nullable ViewGroup container) {
        // Creates the view only once; later calls return the same view and ignore the new
        // container.
        if (view == null) {
            this.container = container;
            V theView = createWidgetView(container);
            view = theView;
            // The touch slop needs a Context, so it can only be read once the view exists.
            touchSlop = ViewConfiguration.get(theView.getContext()).getScaledTouchSlop();
            theView.setTag(widget.getId());
            applyLayout(theView, container);
            // Animations are attached to the new view before the state becomes CREATED.
            for (AnimationControl animationControl : animations.values()) {
                animationControl.attachTo(theView);
            }
            setState(WidgetState.CREATED);
        }
        return view;
    }

    @Nullable
    public AbstractWidgetController<? extends BaseWidget, ? extends View> getParentController
            () {
        return parentController;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Sets this controller to a playing or stopped state.
     */
    public final void setPlaying(boolean playing) {
        // The hook is called only on a real change, so setting the same value twice does nothing.
        ThreadChecker.assertMainThread();
        boolean stateChanged = this.playing != playing;
        this.playing = playing;
        if (stateChanged) {
            onPlayingChanged(playing);
        }
    }

    protected void onPlayingChanged(boolean playing) {
        // Widgets that are not ready ignore the change; setState starts a playing widget once it
        // becomes READY. A stop before READY fires nothing, as nothing had been started.
        if (isReady()) {
            if (playing) {
                LOG.info("[{}] {}{}@{}\tonStartPlaying",
                        engine.getFilename(),
                        getIndent(),
                        this.getClass().getSimpleName(),
                        Integer.toHexString(hashCode()));
                onStartPlaying();
                for (EngineLifecycle listener : listeners) {
                    listener.onWidgetStartPlaying();
                }
            } else {
                LOG.info("[{}] {}{}@{}\tonStopPlaying",
                        engine.getFilename(),
                        getIndent(),
                        this.getClass().getSimpleName(),
                        Integer.toHexString(hashCode()));
                onStopPlaying();
                for (EngineLifecycle listener : listeners) {
                    listener.onWidgetStopPlaying();
                }
            }
        }
    }

    /**
     * Drops the references to the widget view and its container.
     */
    public void destroy() {
        ThreadChecker.assertMainThread();
        // A widget that was never created (DESTROYED) returns at once, so calling destroy twice is
        // harmless.
        if (getState().ordinal() < WidgetState.CREATED.ordinal()) {
            return;
        }
        // Resetting first brings a LOADING or READY widget to CREATED, the only state that may
        // move to DESTROYED.
        reset();
        view = null;
        container = null;
        setState(WidgetState.DESTROYED);
    }

    /**
     * Only for ABSOLUTE layout with a view and no running enter animation. The pivot is the
     * model's pivot fraction times the scaled size; for example width 200, scale 0.5 and pivotX
     * 0.5 give a pivot of 50 px.
     */
    protected void updatePivot(final float scale) {

        boolean viewReady = view != null;
        AnimationControl enterAnimation = getEnterAnimation();
        boolean enterAnimationPlaying = enterAnimation.isRunning();
        boolean isAbsLayout = widget.getLayoutMode() == LayoutMode.ABSOLUTE;
        if (viewReady && !enterAnimationPlaying && isAbsLayout) {
            float scaledWidth = widget.getWidth() * scale;
            float scaledHeight = widget.getHeight() * scale;
            float pivotX = widget.getPivotX();
            float pivotY = widget.getPivotY();
            view.setPivotX(pivotX * scaledWidth);
            view.setPivotY(pivotY * scaledHeight);
        }
    }

    public AnimationControl getEnterAnimation() {
        return animations.get("enter");
    }

    public float getPreviousScale() {
        return previousScale;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Sets the scale that any animations are to use.
     */
    public void setScale(float scale) {
        // The old scale is kept in previousScale before it is replaced; the new scale becomes the
        // speed of every animation and is passed to the background, foreground and pivot updates.
        this.previousScale = this.scale;
        this.scale = scale;
        for (AnimationControl animationControl : animations.values()) {
            animationControl.setSpeed(scale);
        }

        updateBackground(scale);
        updateForeground(scale);
        updatePivot(scale);
    }

    /**
     * Only a BorderColorDrawable in the foreground is rescaled; other drawables are left as they
     * are.
     */
    protected void updateForeground(final float scale) {

        V localView = view;
        if (localView instanceof ForegroundWidget) {

            ForegroundWidget foregroundWidget = (ForegroundWidget)localView;
            Drawable foregroundDrawable = foregroundWidget.getForegroundDrawable();

            if (foregroundDrawable instanceof BorderColorDrawable) {
                ((BorderColorDrawable)foregroundDrawable).setScale(scale);
            }
        }
    }

    /**
     * Only a BackgroundColorDrawable background is rescaled.
     */
    protected void updateBackground(final float scale) {

        V localView = view;
        if (localView != null) {
            Drawable background = localView.getBackground();
            if (background instanceof BackgroundColorDrawable) {
                ((BackgroundColorDrawable)background).setScale(scale);
            }
        }
    }

    public V getView() {
        return view;
    }

    public WidgetState getState() {
        ThreadChecker.assertMainThread();
        return state;
    }

    public void addListener(EngineLifecycle listener) {
        listeners.add(listener);
    }

    public void removeListener(EngineLifecycle listener) {
        listeners.remove(listener);
    }

    public void onActivityResult(int requestCode, @Nullable Intent data) {
    }

    /**
     * Stores the visible area for isVisibleOnScreen, then lets the widget update the background's
     * visibility.
     */
    public void setVisibleRect(Rect rect) {
        screenRect.set(rect);
        onVisibilityChanged(rect);
    }

    /**
     * True while this widget's or any ancestor's enter animation is running, checked by walking up
     * the parent chain.
     */
    public boolean isEntering() {

        if (getEnterAnimation().isRunning()) {
            return true;
        }
        AbstractWidgetController<? extends BaseWidget, ? extends View>
                parentController = getParentController();
        return parentController != null && parentController.isEntering();
    }

    public boolean isSwiping() {
        return hasSwipeActions;
    }

    /**
     * One tab per ancestor, used to nest the log lines by depth in the widget tree.
     */
    protected String getIndent() {

        StringBuilder indent = new StringBuilder(10);
        AbstractWidgetController<? extends BaseWidget, ? extends View>
                parent = this.parentController;
        while (parent != null) {
            indent.append("\t");
            parent = parent.getParentController();
        }
        return indent.toString();
    }

    public boolean isReady() {
        ThreadChecker.assertMainThread();
        return state == WidgetState.READY;
    }

    @Override
    public String toString() {
        return "AbstractWidgetController{" +
               "mWidget=" + widget +
               ", mWidgetState=" + getState() +
               '}';
    }

    /**
     * Lets a controller decide an action raised by one of its descendants; by default it just
     * calls handleAction and ignores the child.
     */
    protected boolean handleActionInParent(
            AbstractWidgetController<? extends BaseWidget, ? extends View> child,
            final BaseAction action) {
        return handleAction(action);
    }

    /**
     * The originating controller gets the first chance, then each ancestor in turn up to the root,
     * always with the original controller as the child. The walk stops at the first controller
     * that returns true, and an action no one handles is dropped.
     */
    public void dispatchAction(final BaseAction action) {
        if (!handleActionInParent(this, action)) {
            AbstractWidgetController<? extends BaseWidget, ? extends View> parent =
                    getParentController();
            while (parent != null) {
                if (!parent.handleActionInParent(this, action)) {
                    parent = parent.getParentController();
                } else {
                    break;
                }
            }
        }
    }

    public boolean handleAction(final BaseAction action) {
        return false;
    }

    @Override
    public void onAction(final BaseAction action) {

        LOG.trace("{}{}\n{}\tonStorytellingAction[action={}]",
                getIndent(), this.getClass().getSimpleName(), getIndent(), action);
    }

    /**
     * Acts only when the action's label equals this widget's id. It then queues the action on the
     * nearest StageController, starting with this controller itself, and reports whether the
     * action is enabled; with no stage up the chain it returns false.
     */
    protected boolean handleStageAction(final BaseAction action) {

        if (getWidget().getId().equals(action.getLabel())) {
            AbstractWidgetController<? extends BaseWidget, ? extends View>
                    controller = this;
            while (controller != null) {
                if (controller instanceof StageController) {
                    StageController stageController = (StageController)controller;
                    stageController.addActionToQueue(action, this);
                    return action.isEnabled();
                } else {
                    controller = controller.getParentController();
                }
            }
        }
        return false;
    }

    /**
     * Triggers actions associated with the widget's event of the given type.
     */
    public void triggerActions(final @Nullable WidgetEvent event) {

        // A null event, such as a swipe direction with no event defined, triggers nothing.
        if (event != null) {
            List<BaseAction> actions = event.getActions();
            for (final BaseAction action : actions) {
                executeAction(action);
            }
        }
    }

    /**
     * Performs inline actions on the engine and hands all others to the root stage.
     */
    public void executeAction(final BaseAction action) {

        // Locks on the root stage so that actions from different threads reach the engine listener
        // or the stage queue one at a time.
        StageController rootStage = engine.getRootStage();
        //noinspection SynchronizationOnLocalVariableOrMethodParameter
        synchronized (rootStage) {
            if (action.isInline()) {
                ((StorytellingEngineImpl)engine).notifyActionListener(action);
            } else {
                // Relabels jump actions with the root stage's id, because handleStageAction only
                // queues an action whose label matches the widget it is called on.
                if (action instanceof JumpToSceneAction) {
                    // route the jump through the root stage
                    action.setLabel(rootStage.getWidget().getId());
                }
                rootStage.handleStageAction(action);
            }
        }
    }

    /**
     * Layout bounds callback; does nothing by default.
     */
    public void onLayout(int l, int t, int r, int b) {
    }

    protected void setSwipeListener(@NonNull View theView) {
        theView.setOnTouchListener(new SwipeTouchListener(this,
                swipeActions,
                touchSlop));
    }

    /**
     * Scans the events for the four swipe ids, stores them in swipeActions and installs a touch
     * listener only if at least one was found, so views without swipes keep their default touch
     * handling.
     */
    protected void initSwipe(@NonNull View theView) {
        hasSwipeActions = false;
        List<WidgetEvent> events = widget.getEvents();
        for (int i = 0; i < events.size(); ++i) {
            WidgetEvent widgetEvent = events.get(i);
            String id = widgetEvent.getId();
            if ("swipe_down".equals(id) ||
                    "swipe_left".equals(id) ||
                    "swipe_right".equals(id) ||
                    "swipe_up".equals(id)) {
                hasSwipeActions = true;
                swipeActions.put(id, widgetEvent);
            }
        }
        if (hasSwipeActions) {
            setSwipeListener(theView);
        }
    }

    public void onVisibilityChanged(Rect visibleRect) {

        updateVisibility(visibleRect);
    }

    @CallSuper
    public void updateVisibility(final Rect containerRect) {

        V localView = view;
        if (localView != null) {
            // The background is hidden while the view is off screen and shown again when it comes
            // back.
            if (isVisibleOnScreen()) {
                showBackground(localView);
            } else {
                hideBackground(localView);
            }
        }
    }

    protected void showBackground(final @NonNull V aView) {
        Drawable background = aView.getBackground();
        if (background != null) {
            // The second argument false asks the drawable not to restart its animation when shown
            // or hidden.
            background.setVisible(true, false);
        }
    }

    protected void hideBackground(final @NonNull V aView) {
        Drawable background = aView.getBackground();
        if (background != null) {
            background.setVisible(false, false);
        }
    }

    /**
     * False when there is no view or the view is detached. Otherwise getGlobalVisibleRect fills
     * visibleRect and offset; if it reports the view shown, the answer is true.
     */
    protected final boolean isVisibleOnScreen() {
        View localView = view;
        if (localView != null) {
            if (!ViewUtils.isAttached(localView)) {
                return false;
            }
            boolean isShown = localView
                    .getGlobalVisibleRect(visibleRect, offset);
            if (isShown) {
                return true;
            }
            // can get false returned from above when e.g. view is found outside visible
            // window (off-screen)
            if (StorytellingConfig.isRtl &&
                StorytellingConfig.isMirrored) {
                visibleRect.offsetTo(offset.x, offset.y);
            } else {
                visibleRect.offset(-offset.x, -offset.y);
            }
            return screenRect.intersects(
                    visibleRect.left,
                    visibleRect.top,
                    visibleRect.right,
                    visibleRect.bottom);
        }
        return false;
    }

    /**
     * Preloads content on a background thread.
     */
    public final void preload() {
        // Must be called off the main thread; a failure is logged and rethrown to the caller.
        ThreadChecker.assertBackgroundThread();
        try {
            preloadContent();
        } catch (Exception e) {
            LOG.warn("Preloading failed: {}", e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Resets view and controller resources back to the created state.
     */
    public final void reset() {
        // Only LOADING or READY widgets are reset; DESTROYED and CREATED return at once. Clearing
        // pendingLoads means listeners of an abandoned load are never called.
        if (getState().ordinal() < WidgetState.LOADING.ordinal()) {
            return;
        }
        pendingLoads.clear();
        V view1 = this.view;
        if (view1 != null) {
            // The background color drawable is reset before onReset, so subclasses see it already
            // back to its start.
            if (view1.getBackground() instanceof BackgroundColorDrawable) {
                ((BackgroundColorDrawable)this.view.getBackground()).reset();
            }
        }

        onReset();

        setState(WidgetState.CREATED);
    }

    /**
     * A positive dx horizontally means the finger moved left (onSwipeTouch computes start minus
     * current), which maps to swipe_left; vertically a positive value means up. For example dx 20
     * horizontal asks for swipe_left, and -20 for swipe_right.
     */
    public boolean canSwipe(boolean horizontal, int dx) {
        if (!hasSwipeActions) {
            return false;
        } else {
            boolean openPosition = dx > 0;

            if (horizontal && openPosition) {
                return swipeActions.get("swipe_left") != null;
            } else if (horizontal) {
                return swipeActions.get("swipe_right") != null;
            } else if (openPosition) {
                return swipeActions.get("swipe_up") != null;
            } else {
                return swipeActions.get("swipe_down") != null;
            }
        }
    }

    public boolean canSwipeHorizontally(int dx) {
        return canSwipe(true, dx);
    }

    public boolean canSwipeVertically(int dy) {
        return canSwipe(false, dy);
    }

    public void onPause() {}

    /**
     * Per-view gesture detector installed by setSwipeListener. It starts a drag once a move passes
     * the slop in a direction that has an event, and fires that direction's event on release.
     */
    private static class SwipeTouchListener implements View.OnTouchListener {

        private boolean touchDown;

        private boolean dragging;

        private final boolean hasUp;

        private final boolean hasDown;

        private final boolean hasLeft;

        private final boolean hasRight;

        private final AbstractWidgetController<? extends BaseWidget, ? extends View> controller;

        private final Map<String, WidgetEvent> swipeActions;

        private final int slop;

        private float startX;

        private float startY;

        SwipeTouchListener(AbstractWidgetController<? extends BaseWidget, ? extends View> controller,
                           Map<String, WidgetEvent> swipeActions,
                           int slop) {
            this.controller = controller;
            this.swipeActions = swipeActions;
            // The available directions are read once, when the listener is created; events added
            // to the map later do not change them.
            this.hasLeft = swipeActions.get("swipe_left") != null;
            this.hasRight = swipeActions.get("swipe_right") != null;
            this.hasUp = swipeActions.get("swipe_up") != null;
            this.hasDown = swipeActions.get("swipe_down") != null;
            this.slop = slop;
        }

        /**
         * Clears the gesture and lets the parent intercept touches again, for example to scroll.
         */
        private void resetTouch(final @NonNull View aView) {
            dragging = false;
            touchDown = false;
            ViewParent parent = aView.getParent();
            if (parent != null) {
                aView.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }

        /**
         * Asks the parent to stop intercepting touches so that it cannot take over the gesture
         * once a swipe has started.
         */
        private void startDrag(final @NonNull View aView) {
            dragging = true;
            aView.getParent().requestDisallowInterceptTouchEvent(true);
        }

        private void recordStart(float x, float y) {
            startX = x;
            startY = y;
            touchDown = true;
        }

        @Override
        public boolean onTouch(final @NonNull View aView, final @NonNull MotionEvent aEvent) {

            int action = MotionEventCompat.getActionMasked(aEvent);
            float x = aEvent.getX();
            float y = aEvent.getY();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Consuming DOWN makes sure this listener receives the MOVE and UP events that
                    // follow.
                    recordStart(x, y);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // If DOWN was missed or a drag was abandoned, the first move becomes the new
                    // start point.
                    if (!touchDown) {
                        recordStart(x, y);
                    }
                    if (touchDown && !dragging) {
                        // check horizontal / vertical action
                        float dx =  x - startX;
                        float dy = y - startY;
                        boolean directionHorizontal = false;
                        boolean directionVertical = false;
                        boolean hasHorizontalEvent = hasLeft || hasRight;
                        boolean hasVerticalEvent = hasUp || hasDown;
                        // The larger axis decides the direction; equal movement counts as
                        // vertical.
                        if (Math.abs(dx) > Math.abs(dy)) {
                            directionHorizontal = true;
                        } else {
                            directionVertical = true;
                        }
                        // Example with slop 8: dx -20 and dy 5 is horizontal, and a swipe_left
                        // event starts a drag. Moving past the slop toward a direction with no
                        // event resets the gesture instead, and the next move starts a new one
                        // from there.
                        if (directionHorizontal && Math.abs(dx) > slop && hasHorizontalEvent) {
                            if ((dx < 0 && hasLeft) || dx > 0 && hasRight) {
                                startDrag(aView);
                                return true;
                            }
                            resetTouch(aView);
                        } else if (directionVertical && Math.abs(dy) > slop && hasVerticalEvent) {
                            if ((dy < 0 && hasUp) || dy > 0 && hasDown) {
                                startDrag(aView);
                                return true;
                            }
                            resetTouch(aView);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        resetTouch(aView);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        float xDiff = x - startX;
                        float yDiff = y - startY;
                        float absDx = Math.abs(xDiff);
                        float absDy = Math.abs(yDiff);
                        // The release is measured again from the start point: horizontal only if
                        // it passes the slop and beats the vertical distance, otherwise vertical
                        // if that passes the slop. A release back inside the slop fires nothing
                        // but still ends the drag.
                        if (absDx > slop && absDx > absDy) {
                            if (xDiff < 0) {
                                String swipeLeftId = "swipe_left";
                                controller.triggerActions(swipeActions.get(swipeLeftId));
                            } else {
                                String swipeRightId = "swipe_right";
                                controller.triggerActions(swipeActions.get(swipeRightId));
                            }
                        } else if (absDy > slop) {
                            if (yDiff < 0) {
                                String swipeUpId = "swipe_up";
                                controller.triggerActions(swipeActions.get(swipeUpId));
                            } else {
                                String swipeDownId = "swipe_down";
                                controller.triggerActions(swipeActions.get(swipeDownId));
                            }
                        }
                        resetTouch(aView);
                        return true;
                    }
                    break;
            }

            return false;
        }
    }

    /**
     * Reused output of measure holding width and height; callers get the same array each time, so
     * later calls overwrite it.
     */
    protected int[] location;

    protected void resetLocation() {

        location[0] = 0;
        location[1] = 0;
    }

    // measures the given view, scaling fixed sizes by the current scale
    public int[] measure(@Nullable View containerView, int widthMeasureSpec, int heightMeasureSpec) {
        resetLocation();
        // A missing or GONE container measures as 0 by 0.
        if (containerView == null || containerView.getVisibility() == View.GONE) {
            return location;
        }

        ViewGroup.LayoutParams containerLayoutParams = containerView.getLayoutParams();

        float scale = this.scale;
        int calWidth = 0;
        // MATCH_PARENT takes the size from the parent's measure spec; fixed sizes are multiplied
        // by the current scale and truncated, so a width of 100 at scale 1.5 gives 150.
        if (containerLayoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            calWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        } else {
            calWidth = (int)(containerLayoutParams.width * scale);
        }

        int calHeight = 0;
        if (containerLayoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            calHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        } else {
            calHeight = (int)(containerLayoutParams.height * scale);
        }

        location[0] = calWidth;
        location[1] = calHeight;
        return location;
    }

    /**
     * A second swipe detection path that reuses the controller's own touch slop and downX/downY.
     * It never consumes DOWN, and it takes over a MOVE only when it passes the slop in a direction
     * canSwipe allows.
     */
    public boolean onSwipeTouch(final @NonNull View aView, final @NonNull MotionEvent aEvent) {

        if (!isSwiping()) {
            return false;
        }
        int action = MotionEventCompat.getActionMasked(aEvent);
        float x = aEvent.getX();
        float y = aEvent.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                return false;

            case MotionEvent.ACTION_MOVE:
                // Start minus current, so moving the finger left or up gives positive values, the
                // sign canSwipe expects; for example down at x 100 and now at 80 gives dx 20,
                // swipe_left.
                float dx =  downX - x;
                float dy = downY - y;
                boolean yOverX = Math.abs(dx) <= Math.abs(dy);

                // start swiping only if the direction is supported
                if (Math.abs((int)(yOverX ? dy : dx)) > touchSlop && canSwipe(!yOverX, (int)(yOverX ? dy : dx))) {
                    aView.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                } else {
                    return false;
                }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // When the gesture ends, the parent may intercept touches again.
                aView.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return false;
    }
}
