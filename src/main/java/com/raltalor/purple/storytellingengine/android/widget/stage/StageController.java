/*
 * Drives a stage widget. It owns one scene controller per scene, in the stage's scene order, and
 * keeps at most one of them as the current scene. It switches scenes by id, by neighbour, or along
 * a stack of nested scenes. A switch first adds and loads the target's view hidden; showScene then
 * either makes it current directly while the stage loads or, while the stage plays, runs a
 * transition whose listener tears down the outgoing scene. Actions flow through a FIFO queue whose
 * head is the one running: finishing it starts the next, and a nested stage takes a shared action
 * off an ancestor's queue. When scrolling, paging or scaling is needed, the stage view sits inside
 * a zoomable paging scroll view whose scroll position, page and scale are saved and restored.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage;

import utils.StageUtils;
import util.ThreadChecker;
import util.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.raltalor.purple.storytellingengine.android.LayoutIds;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.StorytellingState;
import com.raltalor.purple.storytellingengine.android.WidgetControllerFactory;
import com.raltalor.purple.storytellingengine.android.view.ZoomablePagingScrollView;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.ContainerWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.LayoutMode;
import com.raltalor.purple.storytellingengine.android.widget.TapActionWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.WidgetContainerView;
import com.raltalor.purple.storytellingengine.android.widget.WidgetEvent;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneView;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.AbstractTransition;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.Transition;

import fullscreen.FullscreenLayoutStrategy;
import scene.Scene;
import scene.SceneController;
import stage.Stage;
import actions.JumpToNextSceneAction;
import actions.JumpToPreviousSceneAction;
import actions.JumpToSceneAction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements SceneController.Listener so scenes report exiting, exited and detached events back
 * here; each scene controller is given this stage through setStageController in the constructor.
 */
public class StageController extends TapActionWidgetController<Stage, View>
        implements SceneController.Listener {

    static final Logger logger = LoggerFactory.getLogger(StageController.class);
    /**
     * The StageView that hosts the scene views; it is assigned in applyLayout and cleared in
     * destroy, so preloadScene, which throws when it is null, and switchToScene need layout to
     * have been applied first.
     */
    StageView stageView;
    /**
     * Scene shown now, or null before the first load and after onReset; it is assigned in
     * showScene while the stage loads and inside startTransition when a switch ends.
     */
    SceneController currentSceneController;
    /**
     * Non-null only while a transition runs; jumpToSceneWithState refuses jumps while it is set
     * and startTransition throws, and both transition listener callbacks and cancelTransition
     * clear it.
     */
    AbstractTransition<? extends Transition> currentTransition;
    /**
     * Scene controllers keyed by scene id in insertion order; a scene for which the factory built
     * no controller has no entry, so lookups here can miss scenes that widget.getScenes() lists.
     */
    private final Map<String, SceneController> sceneControllersById = new LinkedHashMap<>();
    /**
     * Same controllers as the map, kept in a list for the indexed loops that forward reset, scale,
     * preload, destroy and activity results.
     */
    private final List<SceneController> sceneControllers = new ArrayList<>();
    /**
     * Pending actions, each paired with the controller that runs it; the head is the action
     * currently running and has this stage as a listener. A null controller marks an action queued
     * through handleStageAction rather than by a widget.
     */
    private final ArrayDeque<Pair<BaseAction, AbstractWidgetController<? extends BaseWidget, ? extends View>>> actionQueue = new ArrayDeque<>();
    /**
     * Set only in applyLayout when the view is wrapped in a scroll container; setScale updates its
     * page size through this field.
     */
    private StageZoomablePagingScrollView scrollView;
    /**
     * Multiplier applied on top of every scale passed to setScale; saved and restored under the
     * key customScale.
     */
    private float customScale = 1.0f;

    /**
     * Builds one child controller per scene through the engine's factory and casts each result to
     * SceneController; a null result skips that scene. Each created controller gets this stage as
     * its stage controller before it is registered in both collections.
     */
    public StageController(StorytellingEngine engine, Stage widget, AbstractWidgetController<? extends BaseWidget, ? extends View> parentController) {
        super(engine, widget, parentController);
        List<Scene> scenes = widget.getScenes();
        WidgetControllerFactory factory = engine.getComponents().getWidgetControllerFactory();
        for (Scene scene : scenes) {
            SceneController sceneController = (SceneController) factory.create(engine, scene, this);
            if (sceneController != null) {
                sceneController.setStageController(this);
                putSceneController(scene, sceneController);
            }
        }
    }

    /**
     * Keeps the map and the list in step; a repeated scene id replaces the map entry but still
     * appends a second list entry.
     */
    private void putSceneController(Scene scene, SceneController sceneController) {
        sceneControllersById.put(scene.getId(), sceneController);
        sceneControllers.add(sceneController);
    }

    /**
     * Cancels the running transition, if any, and drops the reference so new jumps are accepted
     * again.
     */
    private void cancelTransition() {
        if (currentTransition != null) {
            currentTransition.cancel();
            currentTransition = null;
        }
    }

    /**
     * Returns a snapshot of the queue, so a child stage can inspect the head without touching this
     * stage's live deque.
     */
    private Deque<Pair<BaseAction, AbstractWidgetController<? extends BaseWidget, ? extends View>>> copyActionQueue() {
        return new ArrayDeque<>(actionQueue);
    }

    /**
     * Finds the scene after the given one in stage order, wrapping only when the stage loops. With
     * three scenes and scene index 2, the next index 3 equals the size, so a looping stage returns
     * scene 0 and a non-looping one returns null. A scene that is not in this stage raises
     * IllegalStateException.
     */
    private Scene getNextScene(Scene scene) {
        List<Scene> scenes = widget.getScenes();
        int currentSceneIndex = scenes.indexOf(scene);
        if (currentSceneIndex == -1) {
            throw new IllegalStateException(String.format("Can't find scene (%s) in stage (%s)", scene.getId(), widget.getId()));
        }
        int nextSceneIndex = currentSceneIndex + 1;
        if (nextSceneIndex == scenes.size()) {
            if (getWidget().isLooping()) {
                nextSceneIndex = 0;
            } else {
                return null;
            }
        }
        return scenes.get(nextSceneIndex);
    }

    /**
     * Mirror of getNextScene: from index 0 the previous index is -1, which becomes the last index
     * (size - 1) on a looping stage and null otherwise.
     */
    private Scene getPreviousScene(Scene scene) {
        List<Scene> scenes = widget.getScenes();
        int currentSceneIndex = scenes.indexOf(scene);
        if (currentSceneIndex == -1) {
            throw new IllegalStateException(String.format("Can't find scene (%s) in stage (%s)", scene.getId(), widget.getId()));
        }
        int nextSceneIndex = currentSceneIndex - 1;
        if (nextSceneIndex < 0) {
            if (getWidget().isLooping()) {
                nextSceneIndex = scenes.size() - 1;
            } else {
                return null;
            }
        }
        return scenes.get(nextSceneIndex);
    }

    /**
     * Used when a scene exits; past the end it returns the first scene only when the stage loops
     * and the caller asks for wrapping, so both conditions must hold.
     */
    private Scene getNextSceneWrapping(Scene scene, boolean wrapping) {
        List<Scene> scenes = widget.getScenes();
        int indexOfScene = scenes.indexOf(scene);
        int numberOfScenes = scenes.size();
        int indexOfNextScene = indexOfScene + 1;
        if (indexOfNextScene >= numberOfScenes) {
            if (widget.isLooping() && wrapping) {
                return scenes.get(0);
            }
            return null;
        }
        return scenes.get(indexOfNextScene);
    }

    /**
     * Transition models are stored by scene index: entry i describes the transition that leaves
     * scene i. It returns null for a scene not in the stage or with no entry, e.g. scene index 3
     * when only three models exist.
     */
    private Transition getTransitionModel(Scene scene) {
        int sceneIndex = widget.getScenes().indexOf(scene);
        List<Transition> transitionModels = widget.getTransitionModels();
        if (sceneIndex >= 0 && sceneIndex < transitionModels.size()) {
            return transitionModels.get(sceneIndex);
        }
        return null;
    }

    /**
     * @return whether the stage view has to be wrapped in a scroll container
     */
    private boolean requiresScrollView() {
        // The container is needed when the engine forces it, when scrolling options enable paging
        // or any direction other than NONE, or when the widget allows scaling; null scrolling
        // options count as no scrolling.
        boolean forceScrollable = engine.getComponents().isForceScrollable();
        ScrollingOptions scrollingOptions = widget.getScrollingOptions();
        boolean scrollingEnabled = scrollingOptions != null && (scrollingOptions.isPagingEnabled() || scrollingOptions.getDirection() != ScrollingOptions.ScrollingDirection.NONE);
        boolean scalingEnabled = widget.isScaleEnabled();
        return forceScrollable || scrollingEnabled || scalingEnabled;
    }

    /**
     * Creates the scene's view, attaches it hidden if it has no parent yet, and starts loading it
     * so a later jump finds it prepared; the view stays invisible until a scene switch shows it. A
     * view that already has a parent is left where it is.
     */
    private void preloadScene(final Scene scene, final SceneController sceneController) {
        if (stageView == null) {
            throw new IllegalStateException("Cannot preloadScene scene when stage view is null");
        }
        View sceneView = sceneController.createView(stageView);
        if (sceneView.getParent() == null) {
            stageView.addView(sceneView);
            sceneView.setVisibility(View.INVISIBLE);
        }
        sceneController.load(() -> logger.debug("PRELOADING: preloadScene finished scene id = {}", scene.getId()));
    }

    /**
     * Unregisters this stage from the action and removes the queue head. It removes the head
     * whatever action is passed, so callers must pass the head action; an empty queue is
     * tolerated.
     */
    private void removeFirstAction(BaseAction baseAction) {
        baseAction.removeListener(StageController.this);
        if (!actionQueue.isEmpty()) {
            actionQueue.removeFirst();
        }
    }

    /**
     * Copies the widget's zoom and scroll settings onto the scroll view. Scaling turns on
     * scrolling in both axes whatever the direction; X_Y enables both, and X or Y enables one.
     * Scroll bars show unless the options hide them, and with no options both show. Page size
     * starts at the unscaled widget size, and setScale later multiplies it.
     */
    private void applyScrollingOptions(ZoomablePagingScrollView scrollView) {
        boolean widgetIsScalable = widget.isScaleEnabled();
        scrollView.setScaleEnabled(widgetIsScalable);
        scrollView.setMinScaleFactor(widget.getMinScaleFactor());
        scrollView.setMaxScaleFactor(widget.getMaxScaleFactor());
        final ScrollingOptions scrollingOptions = widget.getScrollingOptions();
        boolean hasScrollingOptions = scrollingOptions != null;
        boolean scrollingEnabledY = hasScrollingOptions && scrollingOptions.getDirection() == ScrollingOptions.ScrollingDirection.Y;
        boolean scrollingEnabledX = hasScrollingOptions && scrollingOptions.getDirection() == ScrollingOptions.ScrollingDirection.X;
        boolean scrollingEnabledXY = hasScrollingOptions && scrollingOptions.getDirection() == ScrollingOptions.ScrollingDirection.X_Y;
        scrollView.setVerticalScrollingEnabled(scrollingEnabledY || scrollingEnabledXY || widgetIsScalable);
        scrollView.setHorizontalScrollingEnabled(scrollingEnabledX || scrollingEnabledXY || widgetIsScalable);
        scrollView.setPaginationEnabled(hasScrollingOptions && scrollingOptions.isPagingEnabled());
        boolean horizontalScrollBarEnabled = !hasScrollingOptions || !scrollingOptions.isHorizontalScrollBarHidden();
        boolean verticalScrollBarEnabled = !hasScrollingOptions || !scrollingOptions.isVerticalScrollBarHidden();
        scrollView.setHorizontalScrollBarEnabled(horizontalScrollBarEnabled);
        scrollView.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
        scrollView.setPageWidth(widget.getWidth());
        scrollView.setPageHeight(widget.getHeight());
    }

    /**
     * Queues an action for the given controller and starts it when nothing else is running. If the
     * action already sits at the head, this is a re-dispatch: it runs at once without being queued
     * again. Matching compares identity hash codes, not equals, so only the same action object
     * counts.
     */
    public void addActionToQueue(BaseAction baseAction, AbstractWidgetController<? extends BaseWidget, ? extends View> widgetController) {
        logger.trace("{}{}\n{}\taddActionToQueue[action={}, controller={}]", getIndent(), getClass().getSimpleName(), getIndent(), baseAction, widgetController);
        boolean isFirstAction = !actionQueue.isEmpty() && System.identityHashCode(actionQueue.peek().first) == System.identityHashCode(baseAction);
        if (isFirstAction) {
            logger.trace("{}{}\n{}\t -> action at top", getIndent(), getClass().getSimpleName(), getIndent(), baseAction, widgetController);
            baseAction.addListener(this);
            widgetController.onAction(baseAction);
        } else {
            // Walks up the ancestors; the nearest stage whose queue head is this same action drops
            // it, so an action handed down from an outer stage's queue is owned by this stage from
            // then on. The walk stops at the first match.
            AbstractWidgetController<?, ?> parent = getParentController();
            while (parent != null) {
                if (parent instanceof StageController) {
                    StageController parentStageController = (StageController) parent;
                    Deque<Pair<BaseAction, AbstractWidgetController<? extends BaseWidget, ? extends View>>> queue = parentStageController.copyActionQueue();
                    if (!queue.isEmpty()) {
                        Pair<BaseAction, AbstractWidgetController<? extends BaseWidget, ? extends View>> pair = queue.getFirst();
                        if (System.identityHashCode(pair.first) == System.identityHashCode(baseAction)) {
                            logger.trace("{}{}\n{}\t -> remove action from parent stage", getIndent(), getClass().getSimpleName(), getIndent(), baseAction, widgetController);
                            parentStageController.removeFirstAction(baseAction);
                            break;
                        }
                    }
                }
                parent = parent.getParentController();
            }
            // add action to own queue
            actionQueue.add(Pair.create(baseAction, widgetController));
            // Only an action that lands in an empty queue starts now; later ones wait until
            // onStorytellingActionFinished pops the head. Example: with one action running, a
            // second add makes the size 2, and the new action just waits.
            boolean isSingleAction = actionQueue.size() == 1;
            if (isSingleAction) {
                logger.trace("{}{}\n{}\t -> next queued action", getIndent(), getClass().getSimpleName(), getIndent(), baseAction, widgetController);
                baseAction.addListener(this);
                widgetController.onAction(baseAction);
            }
        }
    }

    public float getCustomScale() {
        return customScale;
    }

    /**
     * Forwards the result to every scene controller, not only the current one, before the parent
     * class handles it.
     */
    @Override
    public void onActivityResult(int requestCode, Intent data) {
        final int size = sceneControllers.size();
        for (int i = 0; i < size; i++) {
            sceneControllers.get(i).onActivityResult(requestCode, data);
        }
        super.onActivityResult(requestCode, data);
    }

    /**
     * Read-only view over the live map: callers see later changes but cannot modify it.
     */
    public Map<String, SceneController> getSceneControllers() {
        return Collections.unmodifiableMap(sceneControllersById);
    }

    public StageView getStageView() {
        return stageView;
    }

    /**
     * Looks the element up first by id, then by alias, and scrolls to it through the chain of
     * nested scenes that contain it; a missing element or scene only logs a warning.
     */
    public void jumpToElement(final String idOrAlias, final JumpToElementAlignment alignmentType) {
        logger.debug("jumpToElement[idOrAlias={}]", idOrAlias);
        BaseWidget element = StageUtils.findWidgetById(widget, idOrAlias);
        if (element == null) element = StageUtils.findWidgetByAlias(widget, idOrAlias);
        if (element != null) {
            // first, find corresponding scene
            Scene scene = StageUtils.getSceneOf(element);
            // then, jump to its scene stack
            if (scene != null) {
                scrollToElement(StageUtils.getSceneStack(scene), element.getId(), alignmentType);
            } else {
                logger.warn("Could not jump to element: could not find scene for element with idOrAlias {}", idOrAlias);
            }
        } else {
            logger.warn("Could not jump to element: could not find element with idOrAlias {}", idOrAlias);
        }
    }

    /**
     * Jumps through the scene stack, then, once the innermost scene is reached, scrolls each
     * enclosing scroll view so the element lines up with the requested alignment.
     */
    public void scrollToElement(Deque<Scene> sceneStack, final String elementId, final JumpToElementAlignment alignmentType) {
        jumpToSceneStack(sceneStack, new SceneCallback() {
            @Override
            public void onComplete() {
                // getScene() here resolves to this callback's own scene, which the jump code
                // records with setScene before calling onComplete.
                AbstractWidgetController<?, ?> controller = StageUtils.findControllerById(getScene(), elementId);
                if (controller != null) {
                    List<ZoomablePagingScrollView> scrollViews = StageUtils.getScrollViews(controller.getView());
                    // After the reversal, each scroll view is paired with the next one in the list
                    // as its target, and the last scroll view targets the element's own view, so
                    // every level scrolls to the view nested inside it.
                    Collections.reverse(scrollViews);
                    int scrollViewCount = scrollViews.size();
                    for (int i = 0; i < scrollViewCount; ) {
                        ZoomablePagingScrollView currentScrollView = scrollViews.get(i);
                        final View v = ++i < scrollViewCount ? scrollViews.get(i) : controller.getView();
                        int scrollToX;
                        int scrollToY;
                        // Offsets come from the target's left and top inside the current scroll
                        // view. Centring subtracts half the viewport: for CENTER_CENTER with left
                        // 400, width 200 and a 600 wide scroll view, x = 400 + 100 - 300 = 200.
                        // Right and bottom alignment put the target's far edge at the viewport's
                        // far edge.
                        switch (alignmentType) {
                            case TOP_LEFT:
                                scrollToX = v.getLeft();
                                scrollToY = v.getTop();
                                break;
                            case TOP_CENTER:
                                scrollToX = v.getLeft() + v.getWidth() / 2 - currentScrollView.getWidth() / 2;
                                scrollToY = v.getTop();
                                break;
                            case TOP_RIGHT:
                                scrollToX = v.getLeft() - currentScrollView.getWidth() + v.getWidth();
                                scrollToY = v.getTop();
                                break;
                            case CENTER_LEFT:
                                scrollToX = v.getLeft();
                                scrollToY = v.getTop() + v.getHeight() / 2 - currentScrollView.getHeight() / 2;
                                break;
                            case CENTER_CENTER:
                                scrollToX = v.getLeft() + v.getWidth() / 2 - currentScrollView.getWidth() / 2;
                                scrollToY = v.getTop() + v.getHeight() / 2 - currentScrollView.getHeight() / 2;
                                break;
                            case CENTER_RIGHT:
                                scrollToX = v.getLeft() - currentScrollView.getWidth() + v.getWidth();
                                scrollToY = v.getTop() + v.getHeight() / 2 - currentScrollView.getHeight() / 2;
                                break;
                            case BOTTOM_LEFT:
                                scrollToX = v.getLeft();
                                scrollToY = v.getTop() - currentScrollView.getHeight() + v.getHeight();
                                break;
                            case BOTTOM_CENTER:
                                scrollToX = v.getLeft() + v.getWidth() / 2 - currentScrollView.getWidth() / 2;
                                scrollToY = v.getTop() - currentScrollView.getHeight() + v.getHeight();
                                break;
                            case BOTTOM_RIGHT:
                                scrollToX = v.getLeft() - currentScrollView.getWidth() + v.getWidth();
                                scrollToY = v.getTop() - currentScrollView.getHeight() + v.getHeight();
                                break;
                            default:
                                scrollToX = v.getLeft();
                                scrollToY = v.getTop();
                                break;
                        }
                        currentScrollView.animateScrollTo(scrollToX, scrollToY);
                        // Page indices use integer division of the scroll offset by the page size:
                        // x = 200 with page width 600 gives column 0, and x = 1300 gives column 2.
                        // A negative offset from centring truncates toward zero.
                        int pageColumn = scrollToX / currentScrollView.getPageWidth();
                        int pageRow = scrollToY / currentScrollView.getPageHeight();
                        currentScrollView.setPagingPosition(pageColumn, pageRow);
                    }
                }
            }
        });
    }

    /**
     * Unlike getNextScene, wrapping here depends only on the argument, not on the stage's looping
     * flag. With four scenes and the current one at index 3, the next index 4 is out of range:
     * wrapping jumps to scene 0, and otherwise the callback is cancelled and false is returned.
     * Requires a current scene.
     */
    public boolean jumpToNextScene(boolean wrapping, SceneCallback sceneCallback) {
        List<Scene> scenes = widget.getScenes();
        int currentSceneIndex = scenes.indexOf(currentSceneController.getWidget());
        int nextSceneIndex = currentSceneIndex + 1;
        if (nextSceneIndex < scenes.size()) {
            Scene nextScene = scenes.get(nextSceneIndex);
            return jumpToScene(nextScene.getId(), sceneCallback);
        }
        if (wrapping) {
            Scene firstScene = scenes.get(0);
            return jumpToScene(firstScene.getId(), sceneCallback);
        }
        if (sceneCallback != null) {
            sceneCallback.onCancel();
        }
        return false;
    }

    /**
     * Mirror of jumpToNextScene: from index 0, wrapping goes to the last scene; the result is
     * whatever jumpToScene returns.
     */
    public boolean jumpToPreviousScene(boolean wrapping, SceneCallback sceneCallback) {
        List<Scene> scenes = widget.getScenes();
        int currentSceneIndex = scenes.indexOf(currentSceneController.getWidget());
        int previousSceneIndex = currentSceneIndex - 1;
        if (previousSceneIndex >= 0) {
            Scene previousScene = scenes.get(previousSceneIndex);
            return jumpToScene(previousScene.getId(), sceneCallback);
        }
        if (wrapping) {
            Scene lastScene = scenes.get(scenes.size() - 1);
            return jumpToScene(lastScene.getId(), sceneCallback);
        }
        if (sceneCallback != null) {
            sceneCallback.onCancel();
        }
        return false;
    }

    /**
     * Prepares the target without showing it. Its view is created and, if unattached, hidden
     * before being added, so it stays invisible until showScene or startTransition reveals it. The
     * callback fires once the target is ready: after loading for CREATED or LOADING scenes, and
     * immediately for READY ones.
     */
    protected void switchToScene(final SceneController sourceScene, final SceneController targetSceneController, final StorytellingState storytellingState, final SceneCallback callback) {
        View targetSceneView = targetSceneController.createView(stageView);
        if (targetSceneView.getParent() == null) {
            targetSceneView.setVisibility(View.INVISIBLE);
            stageView.addView(targetSceneView);
        }

        AbstractWidgetController.WidgetState targetWidgetState = targetSceneController.getState();
        switch (targetWidgetState) {
            case DESTROYED -> throw new IllegalStateException("Cannot jump to DESTROYED scene");
            case CREATED, LOADING -> targetSceneController.load(storytellingState, () -> {
                if (callback != null) {
                    callback.onComplete();
                }
            });
            case READY -> {
                if (callback != null) {
                    callback.onComplete();
                }
            }
            default -> throw new IllegalStateException("Unknown targetSceneController widgetState: " + targetWidgetState);
        }
    }

    /**
     * Jumps to the scene with the given id
     *
     * @param id              The id of the scene to jump to
     * @param storytellingState The scene state to restore after jumping, or null for new scene state
     * @return False if the scene is unknown or a transition is running
     */
    public boolean jumpToSceneWithState(final String id, final StorytellingState storytellingState, final SceneCallback callback) {
        // A transition in progress is rejected the same way as an unknown id: the callback is
        // cancelled and false is returned.
        if (!sceneControllersById.containsKey(id) || currentTransition != null) {
            logger.warn("Could not find scene to jump to: {}", id);
            if (callback != null) {
                callback.onCancel();
            }
            return false;
        }
        // Jumping to the scene already shown cancels the callback but still returns true, so
        // callers cannot tell it from a started jump by the return value alone.
        if (currentSceneController != null && id.equals(currentSceneController.getWidget().getId())) {
            logger.warn("Ignoring jump to current scene: {}", id);
            if (callback != null) {
                callback.onCancel();
            }
            return true;
        }
        // jump to target scene
        final SceneController targetSceneController = sceneControllersById.get(id);
        // Wraps the caller's callback. Once the target is ready, it records the target controller
        // on the caller's callback and passes that callback to showScene, so the caller's
        // onComplete comes from showScene, after any transition.
        SceneCallback callbackWrapper = new SceneCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.setScene(targetSceneController);
                }
                showScene(targetSceneController, callback);
            }
        };
        switchToScene(currentSceneController, targetSceneController, storytellingState, callbackWrapper);
        return true;
    }

    /**
     * Jumps to the scene with the given id
     *
     * @param id The id of the scene to jump to
     * @return False if the scene is unknown or a transition is running
     */
    public boolean jumpToScene(String id, SceneCallback callback) {
        return jumpToSceneWithState(id, null, callback);
    }

    /**
     * Makes a loaded scene current. While the stage itself is LOADING, the scene is shown
     * directly; while the stage is READY and playing, it goes through startTransition; in any
     * other state only the callback runs and currentSceneController stays unchanged.
     */
    void showScene(SceneController targetSceneController, SceneCallback callback) {
        final AbstractWidgetController.WidgetState widgetState = getState();
        if (widgetState == AbstractWidgetController.WidgetState.LOADING) {
            // set the target scene as new current scene and show it
            currentSceneController = targetSceneController;
            SceneView targetSceneView = targetSceneController.getView();
            if (targetSceneView != null) {
                targetSceneView.setVisibility(View.VISIBLE);
            }
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            // Visibility is recomputed with an empty Rect once the stage and scene views are
            // visible.
            onVisibilityChanged(new Rect());
            if (callback != null) {
                callback.onComplete();
            }
        } else if (widgetState == AbstractWidgetController.WidgetState.READY && isPlaying()) {
            SceneController currentSceneController = this.currentSceneController;
            String currentSceneId = currentSceneController.getWidget().getId();
            String targetSceneId = targetSceneController.getWidget().getId();
            // A jump to the same id logs a warning but still completes the callback instead of
            // cancelling it.
            boolean isJumpToOtherScene = !currentSceneId.equals(targetSceneId);
            if (isJumpToOtherScene) {
                startTransition(currentSceneController, targetSceneController, new FinishCallback() {
                    @Override
                    public void onFinished() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                });
            } else {
                logger.warn("Tried to jump to current scene");
                if (callback != null) {
                    callback.onComplete();
                }
            }
        } else {
            logger.debug("Scene loaded while stage is not running or loading ({})", widgetState);
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    @Override
    protected void runLoad(final StorytellingState storytellingState, final AbstractWidgetController.LoadTask callback) {
        if (currentSceneController == null) {
            List<Scene> scenes = widget.getScenes();
            StorytellingState stageState = storytellingState == null ? null : storytellingState.getState(widget.getId());
            BaseWidget initialScene = null;
            if (stageState != null) {
                String currentSceneId = stageState.getString("currentScene", null);
                if (currentSceneId != null) {
                    initialScene = widget.getChildById(currentSceneId);
                }
                // Scroll and scale are restored only when saved state for this stage exists.
                onRestoreState(stageState);
            }
            if (initialScene == null && !scenes.isEmpty()) {
                initialScene = scenes.get(0);
            }
            if (initialScene != null && sceneControllersById.containsKey(initialScene.getId())) {
                final SceneController sceneController = sceneControllersById.get(initialScene.getId());
                // The load task runs only after the initial scene is loaded and has passed through
                // showScene; if the stage is still LOADING then, that scene becomes current.
                switchToScene(null, sceneController, storytellingState, new SceneCallback() {
                    @Override
                    public void onComplete() {
                        showScene(sceneController, new SceneCallback() {
                            @Override
                            public void onComplete() {
                                callback.run();
                            }
                        });
                    }
                });
            } else {
                logger.warn("No initial scene for stage {}", widget);
                callback.run();
            }
        }
    }

    /**
     * Follows a stack of scenes from this stage into nested stages. If the head scene belongs to
     * this stage, it is popped and this stage switches to it; the rest of the stack then goes to
     * the child stage whose id matches the next scene's stage. The stack is shared and popped
     * along the way. Returns true once the head was taken here, even if a later step cancels. It
     * returns false for an empty stack or a foreign head, and only the foreign head cancels the
     * callback.
     */
    public boolean jumpToSceneStack(final Deque<Scene> stack, final SceneCallback callback) {
        if (!stack.isEmpty()) {
            final String sceneId = stack.peek().getId();
            if (widget.getScenesById().containsKey(sceneId)) {
                stack.pop();
                // Needs a current scene; this comparison decides between a real jump and
                // descending into the scene already shown.
                Scene currentScene = (Scene) currentSceneController.getWidget();
                final SceneController targetSceneController = sceneControllersById.get(sceneId);
                if (!currentScene.getId().equals(sceneId)) {
                    // different scene -> jump
                    jumpToScene(sceneId, new SceneCallback() {
                        @Override
                        public void onCancel() {
                            if (callback != null) {
                                callback.onCancel();
                            }
                        }

                        @Override
                        public void onComplete() {
                            if (!stack.isEmpty()) {
                                // additional scene has to be loaded
                                final Scene targetSceneStack = stack.peek();
                                // getScene() resolves to this callback's scene, which
                                // jumpToSceneWithState set to the target controller, so child
                                // stages are searched in the scene just reached.
                                List<StageController> stages = StageUtils.getChildStages(getScene());
                                for (StageController stage : stages) {
                                    final StageController stageController = stage;
                                    if (targetSceneStack.getStage().getId().equals(stageController.getWidget().getId())) {
                                        if (stageController.jumpToSceneStack(stack, new SceneCallback() {
                                            @Override
                                            public void onCancel() {
                                                if (callback != null) {
                                                    callback.onCancel();
                                                }
                                            }

                                            @Override
                                            public void onComplete() {
                                                if (callback != null) {
                                                    // Inside this nested callback, getScene() resolves
                                                    // to the nested callback's own scene, which the
                                                    // child stage set before completing.
                                                    callback.setScene(getScene());
                                                    callback.onComplete();
                                                }
                                            }
                                        })) {
                                            // A child stage that accepted the rest of the stack
                                            // reports completion through its own callback, so this
                                            // callback must not complete a second time.
                                            return;
                                        }
                                    }
                                }
                            }
                            // If no child stage accepted the remaining scenes, or none remained,
                            // the jump still completes with the scene reached here.
                            if (callback != null) {
                                callback.setScene(getScene());
                                callback.onComplete();
                            }
                        }
                    });
                } else {
                    // same scene
                    if (!stack.isEmpty()) {
                        // try to jump in child stage
                        Scene targetSceneStack = stack.peek();
                        // The scene is already current, so the remaining stack is offered directly
                        // to the current scene's child stages. If none accepts it, the whole jump
                        // is cancelled, whereas the different-scene path completes anyway.
                        List<StageController> stages = StageUtils.getChildStages(currentSceneController);
                        for (StageController stage : stages) {
                            final StageController stageController = stage;
                            if (targetSceneStack.getStage().getId().equals(stageController.getWidget().getId())) {
                                if (stageController.jumpToSceneStack(stack, new SceneCallback() {
                                    @Override
                                    public void onCancel() {
                                        if (callback != null) {
                                            callback.onCancel();
                                        }
                                    }

                                    @Override
                                    public void onComplete() {
                                        if (callback != null) {
                                            callback.setScene(targetSceneController);
                                            callback.onComplete();
                                        }
                                    }
                                })) {
                                    return true;
                                }
                            }
                        }
                        // no child stage took the nested scene
                        if (callback != null) {
                            callback.onCancel();
                        }
                    } else {
                        if (callback != null) {
                            callback.setScene(currentSceneController);
                            callback.onComplete();
                        }
                    }
                }
                return true;
            } else {
                // unable to find scene for given id in stage
                if (callback != null) {
                    callback.onCancel();
                }
            }
        }
        return false;
    }

    @Override
    public void onAction(BaseAction action) {
        logger.trace("{}{}\n{}\tonStorytellingAction[action={}]", getIndent(), getClass().getSimpleName(), getIndent(), action);
        if (action instanceof JumpToSceneAction) {
            JumpToSceneAction jumpToSceneAction = (JumpToSceneAction) action;
            final String sceneId = jumpToSceneAction.getSceneId();
            if (sceneControllersById.containsKey(sceneId)) {
                jumpToScene(sceneId, new SceneCallback() {
                    @Override
                    public void onCancel() {
                        action.notifyListeners();
                    }

                    @Override
                    public void onComplete() {
                        action.notifyListeners();
                    }
                });
            } else {
                // An id with no controller here is looked up in the stage model. When found, the
                // jump follows the scene stack built for it; when not, listeners are notified at
                // once.
                Scene scene = widget.getSceneById(sceneId);
                if (scene != null) {
                    Deque<Scene> sceneStack = StageUtils.getSceneStack(scene);
                    jumpToSceneStack(sceneStack, new SceneCallback() {
                        @Override
                        public void onCancel() {
                            action.notifyListeners();
                        }

                        @Override
                        public void onComplete() {
                            action.notifyListeners();
                        }
                    });
                } else {
                    action.notifyListeners();
                }
            }
        } else if (action instanceof JumpToNextSceneAction) {
            final JumpToNextSceneAction jumpToNextSceneAction = (JumpToNextSceneAction) action;
            String targetStageId = jumpToNextSceneAction.getStageId();
            // An empty stage id targets this stage. When another stage is named, nothing happens,
            // and this branch notifies no listeners.
            if (TextUtils.isEmpty(targetStageId) || targetStageId.equals(widget.getId())) {
                jumpToNextScene(jumpToNextSceneAction.isWrapping(), new SceneCallback() {
                    @Override
                    public void onCancel() {
                        action.notifyListeners();
                    }

                    @Override
                    public void onComplete() {
                        action.notifyListeners();
                    }
                });
            }
        } else if (action instanceof JumpToPreviousSceneAction) {
            final JumpToPreviousSceneAction jumpToPreviousSceneAction = (JumpToPreviousSceneAction) action;
            String targetStageId = jumpToPreviousSceneAction.getStageId();
            if (TextUtils.isEmpty(targetStageId) || targetStageId.equals(widget.getId())) {
                jumpToPreviousScene(jumpToPreviousSceneAction.isWrapping(), new SceneCallback() {
                    @Override
                    public void onCancel() {
                        action.notifyListeners();
                    }

                    @Override
                    public void onComplete() {
                        action.notifyListeners();
                    }
                });
            }
        } else {
            super.onAction(action);
        }
    }

    @Override
    protected void preloadContent() {
        if (!sceneControllers.isEmpty()) {
            int scenesSize = sceneControllers.size();
            for (int i = 0; i < scenesSize; i++) {
                sceneControllers.get(i).preload();
            }
        }
    }

    /**
     * Listener callback for the running action: it drops the queue head and starts the next entry.
     * An entry with a controller runs directly; an entry without one is passed to
     * handleStageAction, where a child stage may claim it.
     */
    public void onStorytellingActionFinished(BaseAction finishedAction) {
        logger.trace("{}{}\n{}\tonStorytellingActionFinished[action={}]", getIndent(), getClass().getSimpleName(), getIndent(), finishedAction);

        // remove current
        removeFirstAction(finishedAction);
        // get next action from the queue
        Pair<BaseAction, AbstractWidgetController<? extends BaseWidget, ? extends View>> next = actionQueue.peek();
        if (next != null) {
            logger.trace("{}{}\n{}\t\t -> has next action", getIndent(), getClass().getSimpleName(), getIndent());
            if (next.second == null) {
                logger.trace("{}{}\n{}\t\t\t -> next action has no controller", getIndent(), getClass().getSimpleName(), getIndent());
                // let the stage controllers handle the action
                boolean executedInStageController = handleStageAction(next.first);
                if (executedInStageController) {
                    // A child stage that claimed the action removed it from this queue through
                    // addActionToQueue, so the head may now be a later entry. A head that still
                    // has no controller is finished recursively, which pops it and moves on.
                    Pair<BaseAction, AbstractWidgetController<? extends BaseWidget, ? extends View>> nextActionWithController = actionQueue.peek();
                    if (nextActionWithController != null) {
                        if (nextActionWithController.second == null) {
                            // remove action if it has no controller
                            logger.warn("nextActionWithController has no controller: {} - CANCEL", nextActionWithController);
                            onStorytellingActionFinished(nextActionWithController.first);
                        } else {
                            nextActionWithController.first.addListener(this);
                            nextActionWithController.second.onAction(nextActionWithController.first);
                        }
                    }
                }
            } else {
                logger.trace("{}{}\n{}\t\t\t -> execute next action", getIndent(), getClass().getSimpleName(), getIndent());
                // execute next action
                next.first.addListener(this);
                next.second.onAction(next.first);
            }
        } else {
            logger.trace("{}{}\n{}\t\t -> no more actions in queue", getIndent(), getClass().getSimpleName(), getIndent());
        }
    }

    @Override
    public boolean handleAction(BaseAction action) {
        logger.debug("onPrepareStorytellingAction[action={}] this -> {}", action, getWidget());

        if (action instanceof JumpToNextSceneAction) {
            String targetStageId = ((JumpToNextSceneAction) action).getTargetStageId();
            if ((TextUtils.isEmpty(targetStageId)
                    || getWidget().getId().equals(targetStageId))
                    && currentSceneController != null) {
                logger.debug("Preload next scene in stage: {}", getWidget());
                Scene nextSceneModel = getNextScene((Scene) currentSceneController.getWidget());
                if (nextSceneModel != null) {
                    String nextSceneId = nextSceneModel.getId();
                    SceneController nextScene = sceneControllersById.get(nextSceneId);
                    preloadScene(nextSceneModel, nextScene);
                    return true;
                }
            }
        } else if (action instanceof JumpToPreviousSceneAction) {
            String targetStageId = ((JumpToPreviousSceneAction) action).getTargetStageId();
            if ((TextUtils.isEmpty(targetStageId)
                    || getWidget().getId().equals(targetStageId))
                    && currentSceneController != null) {
                logger.debug("Preload previous scene in stage: {}", getWidget());
                Scene previousSceneModel = getPreviousScene((Scene) currentSceneController.getWidget());
                if (previousSceneModel != null) {
                    String nextSceneId = previousSceneModel.getId();
                    SceneController previousScene = sceneControllersById.get(nextSceneId);
                    preloadScene(previousSceneModel, previousScene);
                    return true;
                }
            }
        } else if (action instanceof JumpToSceneAction) {
            JumpToSceneAction jumpToSceneAction = (JumpToSceneAction) action;
            String targetStageId = jumpToSceneAction.getTargetStageId();
            String targetSceneId = jumpToSceneAction.getSceneId();
            if (getWidget().getId().equals(targetStageId)) {
                logger.debug("Preload scene {} in stage: {}", targetSceneId, getWidget());
                SceneController rootScene = sceneControllersById.get(targetSceneId);
                if (rootScene != null) {
                    preloadScene(rootScene.getWidget(), rootScene);
                    return true;
                }
            }
        }

        return super.handleAction(action);
    }

    /**
     * Picks the transition model by index: moving backwards on a non-looping stage uses the target
     * scene's model, otherwise the source's. Example: stepping from scene 2 back to scene 1 uses
     * model 1 played BACKWARDS, the same model that going forward from 1 to 2 uses. A looping
     * stage always uses the source model and plays FORWARDS. With no source, fromIndex is -1 and
     * no model is used.
     */
    protected void startTransition(final SceneController from, final SceneController to, final FinishCallback callback) {
        if (currentTransition != null) {
            throw new IllegalStateException("Cannot perform transition when already running a transition");
        }

        Scene toSceneModel = to.getWidget();
        List<Scene> sceneModels = widget.getScenes();
        int toIndex = sceneModels.indexOf(toSceneModel);
        int fromIndex = from != null ? sceneModels.indexOf(from.getWidget()) : -1;

        Transition transitionModel;
        boolean wrapping = widget.isLooping();
        if (toIndex < fromIndex && !wrapping) {
            transitionModel = getTransitionModel(toSceneModel);
        } else {
            transitionModel = from != null ? getTransitionModel(from.getWidget()) : null;
        }

        SceneView targetSceneView = to.getView();

        if (transitionModel != null) {
            AbstractTransition<? extends Transition> transition = engine.getTransitionFactory().createTransition(transitionModel);
            if (transition == null) {
                logger.warn("Could not create transition for model {}", transitionModel);
                throw new IllegalStateException(String.format("Could not create transition for model %s", transitionModel));
            }
            transition
                    .withStage(this)
                    .withFrom(from)
                    .withTo(to)
                    .withListener(new AbstractTransition.Listener() {
                        @Override
                        public void onStarted(final AbstractTransition<? extends Transition> transition) {
                        }

                        @Override
                        public void onFinished(final AbstractTransition<? extends Transition> transition) {
                            SceneController fromSceneController = transition.getFrom();
                            SceneController toSceneController = transition.getTo();
                            fromSceneController.setPlaying(false);

                            if (stageView != null)
                                stageView.removeView(fromSceneController.getView());
                            fromSceneController.reset();
                            fromSceneController.destroy();
                            currentTransition = null;

                            if (getState() != WidgetState.DESTROYED) {
                                toSceneController.setPlaying(true);
                                toSceneController.onVisibilityChanged(new Rect());
                                currentSceneController = to;
                                if (callback != null) {
                                    callback.onFinished();
                                }
                            }
                        }

                        @Override
                        public void onCancelled(final AbstractTransition<? extends Transition> transition) {
                            transition.getFrom();
                            SceneController toSceneController = transition.getTo();
                            toSceneController.setPlaying(false);

                            if (stageView != null)
                                stageView.removeView(toSceneController.getView());
                            toSceneController.reset();
                            toSceneController.destroy();
                            currentTransition = null;

                            if (getState() != WidgetState.DESTROYED) {
                                if (callback != null) {
                                    callback.onFinished();
                                }
                            }
                        }
                    })
                    .withDirection(toIndex > fromIndex || wrapping ? AbstractTransition.Direction.FORWARDS : AbstractTransition.Direction.BACKWARDS);

            // Registered before start, so jumps made while the transition runs are rejected.
            currentTransition = transition;
            transition.start();
        } else {
            // Without a model, the switch is immediate: the target is shown, plays only if the
            // stage plays, and becomes current.
            if (targetSceneView != null) {
                targetSceneView.setVisibility(View.VISIBLE);
            }
            to.setPlaying(isPlaying());
            currentSceneController = to;
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    @Override
    public void onSceneExiting(boolean active, SceneController sceneController) {
        if (!active) {

            final Scene scene = sceneController.getWidget();
            if (currentTransition != null) {
                return;
            }

            Transition transition = getTransitionModel(scene);
            if (transition != null && transition.isEnabled()) {
                return;
            }

            WidgetEvent event = StageUtils.getEvent(scene, "exit");
            if (event != null && !event.getActions().isEmpty()) {
                List<BaseAction> actions = event.getActions();
                int actionsCount = actions.size();
                for (int i = 0; i < actionsCount; i++) {
                    executeAction(actions.get(i));
                }
            } else {
                Scene nextModel = getNextSceneWrapping(scene, true);
                if (nextModel != null) {
                    final SceneController next = sceneControllersById.get(nextModel.getId());
                    if (next != null) {
                        switchToScene(sceneController, next, null, new SceneCallback() {
                            @Override
                            public void onComplete() {
                                showScene(next, null);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    protected void onReady() {
        // nop
    }

    @Override
    protected void onStartPlaying() {
        if (currentSceneController != null) {
            currentSceneController.setPlaying(true);
        }
    }

    @Override
    protected void onStopPlaying() {
        if (currentSceneController != null) {
            currentSceneController.setPlaying(false);
        } else {
            cancelTransition();
        }
    }

    public void setCustomScale(float customScale) {
        this.customScale = customScale;
    }

    @Override
    public void onSceneExited(SceneController sceneController) {
        final List<Scene> scenes = widget.getScenes();
        Scene scene = sceneController.getWidget();
        int sceneIndex = scenes.indexOf(scene);
        if (sceneIndex == -1) {
            throw new IllegalStateException(String.format("Can't find scene (%s) in stage (%s)", scene.getId(), widget.getId()));
        }

        Transition transition = getTransitionModel(scene);
        if (transition != null && transition.isEnabled()) {
            return;
        }

        Scene nextScene = null;

        WidgetEvent event = StageUtils.getEvent(scene, "exit");
        if (event != null && !event.getActions().isEmpty()) {
            List<BaseAction> actions = event.getActions();
            int actionsCount = actions.size();
            for (int i = 0; i < actionsCount; i++) {
                handleActionInParent(this, actions.get(i));
            }
        } else {
            int nextSceneIndex = sceneIndex + 1;
            if (nextSceneIndex == scenes.size()) {
                if (getWidget().isLooping()) {
                    nextSceneIndex = 0;
                } else {
                    return;
                }
            }
            nextScene = scenes.get(nextSceneIndex);
            if (nextScene != null) {
                String nextSceneId = nextScene.getId();
                SceneController nextSceneController = sceneControllersById.get(nextSceneId);
                preloadScene(nextScene, nextSceneController);
            }
        }
    }

    @Override
    protected void onReset() {
        int sceneControllersSize = sceneControllers.size();
        for (int i = 0; i < sceneControllersSize; i++) {
            sceneControllers.get(i).reset();
        }
        this.currentSceneController = null;
    }

    @Override
    public void onSceneDetached(SceneController sceneController) {
        // nop
    }

    @Override
    public void onRestoreState(StorytellingState storytellingState) {
        super.onRestoreState(storytellingState);
        if (view instanceof StageZoomablePagingScrollView) {
            final StageZoomablePagingScrollView scrollView = (StageZoomablePagingScrollView) view;
            // set custom scale
            final float savedCustomZoomLevel = storytellingState.getFloat("customScale", 1.0f);
            // set scroll position and paging position
            final float relativeScrollX = storytellingState.getFloat("scrollX", 0);
            final float relativeScrollY = storytellingState.getFloat("scrollY", 0);
            final long pagingColumn = storytellingState.getLong("pagingCol", 0);
            final long pagingRow = storytellingState.getLong("pagingRow", 0);
            setCustomScale(savedCustomZoomLevel);
            if (stageView != null) {
                ViewUtils.runOnLayout(stageView, () -> {
                    int realScrollX = (int) (scrollView.getContentViewWidth() * relativeScrollX);
                    int realScrollY = (int) (scrollView.getContentViewHeight() * relativeScrollY);
                    scrollView.animateScrollTo(realScrollX, realScrollY);
                    scrollView.setPagingPosition((int) pagingColumn, (int) pagingRow);
                });
            }
        }
    }

    @Override
    protected ViewGroup.LayoutParams createLayoutParams() {
        LayoutMode layoutMode = widget.getLayoutMode();
        switch (layoutMode) {
            case MATCH_PARENT -> {
                return (widget.isFullscreen() || requiresScrollView()) ?
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) :
                        super.createLayoutParams();
            }
            default -> {
                return (widget.isFullscreen() || requiresScrollView()) ?
                        new FrameLayout.LayoutParams(Math.max(widget.getWidth(), widget.getContentWidth()), Math.max(widget.getHeight(), widget.getContentHeight())) :
                        super.createLayoutParams();
            }
        }
    }

    @Override
    public void onSaveState(StorytellingState storytellingState) {
        super.onSaveState(storytellingState);
        if (view instanceof StageZoomablePagingScrollView) {
            final StageZoomablePagingScrollView scrollView = (StageZoomablePagingScrollView) this.view;
            // save scroll position and zoom level
            int realScrollX = scrollView.getScrollX();
            int realScrollY = scrollView.getScrollY();
            float relativeScrollX = realScrollX / (float) scrollView.getContentViewWidth();
            float relativeScrollY = realScrollY / (float) scrollView.getContentViewHeight();
            storytellingState.putFloat("customScale", this.customScale);
            storytellingState.putFloat("scrollX", relativeScrollX);
            storytellingState.putFloat("scrollY", relativeScrollY);
            storytellingState.putLong("pagingCol", scrollView.getPagingColumn());
            storytellingState.putLong("pagingRow", scrollView.getPagingRow());
        }
        if (currentSceneController != null) {
            storytellingState.putString("currentScene", currentSceneController.getWidget().getId());
        }
    }

    @Override
    protected View createWidgetView(ViewGroup parent) {
        StorytellingEngine engine = this.engine;
        boolean requiresScrollView = requiresScrollView();
        final Context context = engine.getHost().getContext();
        StageView stageView = new StageView(context, this);
        stageView.setTag(widget.getId());
        if (requiresScrollView) {
            StageZoomablePagingScrollView scrollView = (StageZoomablePagingScrollView) LayoutInflater.from(context).inflate(LayoutIds.STAGE_SCROLL_VIEW, parent, false);
            scrollView.setEngine(engine);
            scrollView.setStageController(this);
            scrollView.addView(stageView);
            return scrollView;
        } else {
            return stageView;
        }
    }

    @Override
    public void destroy() {
        ThreadChecker.assertMainThread();
        actionQueue.clear();
        cancelTransition();
        List<SceneController> sceneControllers = this.sceneControllers;
        final int sceneControllersCount = sceneControllers.size();
        for (int i = 0; i < sceneControllersCount; i++) {
            sceneControllers.get(i).destroy();
        }
        if (stageView != null) {
            stageView.removeAllViews();
            stageView = null;
        }
        scrollView = null;
        super.destroy();
    }

    @Override
    public void setScale(float scale) {
        scale = scale * customScale;
        super.setScale(scale);
        int sc2 = sceneControllers.size();
        for (int i = 0; i < sc2; i++) {
            sceneControllers.get(i).setScale(scale);
        }
        if (scrollView != null) {
            scrollView.setPageWidth((int) (widget.getWidth() * scale));
            scrollView.setPageHeight((int) (widget.getHeight() * scale));
        }
    }

    @Override
    public boolean handleActionInParent(AbstractWidgetController<? extends BaseWidget, ? extends View> source, BaseAction action) {
        boolean handled = super.handleActionInParent(source, action);
        if (handled) {
            return true;
        }
        ContainerWidgetController sceneController = currentSceneController;
        return sceneController != null && sceneController.handleActionInParent(this, action);
    }

    @Override
    public void saveState(StorytellingState storytellingState) {
        super.saveState(storytellingState);
        ContainerWidgetController currentController = currentSceneController;
        if (currentController != null) {
            currentController.saveState(storytellingState);
        }
    }

    @Override
    public boolean handleStageAction(BaseAction action) {
        boolean handled = super.handleStageAction(action);
        if (handled) {
            return true;
        }
        // special case when current stage has actions in its queue
        // -> append action in that case
        final boolean queuePending = !actionQueue.isEmpty() && System.identityHashCode(actionQueue.getFirst().first) != System.identityHashCode(action);
        if (queuePending) {
            addActionToQueue(action, null);
        } else {
            // in general: forward to child controllers
            ContainerWidgetController currentController = currentSceneController;
            if (currentController != null) {
                return currentController.handleStageAction(action);
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "StageController{" +
                "mWidget=" + widget +
                ", mWidgetState=" + getState() +
                ", mCurrentSceneController=" + currentSceneController +
                '}';
    }

    @Override
    public void onVisibilityChanged(Rect parentRect) {
        if (currentSceneController != null) {
            currentSceneController.onVisibilityChanged(parentRect);
        }
        super.onVisibilityChanged(parentRect);
    }

    @Override
    protected void applyLayout(final View view, ViewGroup parent) {
        view.setVisibility(View.INVISIBLE);
        View controller;
        if (view instanceof StageZoomablePagingScrollView) {
            scrollView = (StageZoomablePagingScrollView) view;
            applyScrollingOptions(scrollView);
            if (widget.isFullscreen()) {
                Context context = engine.getHost().getContext();
                FullscreenLayoutStrategy fullscreenLayoutStrategy = engine.getComponents().getFullscreenLayoutStrategy();
                int width = fullscreenLayoutStrategy.computeWidth(context, widget.getWidth(), widget.getHeight(), widget.getContentWidth(), widget.getContentHeight());
                int height = fullscreenLayoutStrategy.computeHeight(context, widget.getWidth(), widget.getHeight(), widget.getContentWidth(), widget.getContentHeight());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                scrollView.setLayoutParams(layoutParams);
            }
            if (!widget.isFullscreen()) {
                ViewGroup.LayoutParams layoutParams = new WidgetContainerView.ContainerLayoutParams(widget.getWidth(), widget.getHeight(), widget.getX(), widget.getY());
                scrollView.setLayoutParams(layoutParams);
                scrollView.setInitialScrollX(widget.getInitialScrollX());
                scrollView.setInitialScrollY(widget.getInitialScrollY());
            }
            controller = scrollView.getChildAt(0);
        } else {
            controller = view;
        }
        if (controller instanceof StageView) {
            StageView stageView = (StageView) controller;
            super.applyLayout(stageView, parent);
            stageView.setBackground(null);
            if (view instanceof ZoomablePagingScrollView) {
                view.setRotation(stageView.getRotation());
                view.setRotationX(stageView.getRotationX());
                view.setRotationY(stageView.getRotationY());
                stageView.setRotation(0f);
                stageView.setRotationX(0f);
                stageView.setRotationY(0f);
            }
            this.stageView = stageView;
        } else {
            throw new IllegalStateException("returned view is neither a scroll container nor a StageView");
        }
    }

    /**
     * Completion hook for startTransition; onFinished runs both when a transition ends and when it
     * is cancelled.
     */
    private abstract static class FinishCallback {

        public abstract void onFinished();
    }

    /**
     * Callback for scene jumps: the jump methods record the reached scene controller with setScene
     * before onComplete, and onCancel does nothing unless overridden.
     */
    public abstract static class SceneCallback {

        private SceneController scene;

        public SceneController getScene() {
            return scene;
        }

        public void setScene(SceneController scene) {
            this.scene = scene;
        }

        public void onCancel() {
        }

        public abstract void onComplete();
    }
}
