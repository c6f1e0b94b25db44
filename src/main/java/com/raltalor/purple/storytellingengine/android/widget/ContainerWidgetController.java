/*
 * Builds and drives a container widget's child controllers, fanning lifecycle, playback, scale,
 * visibility, state saving and actions out to every child. The constructor asks the engine's
 * configured factory for one controller per child model, in ascending z order, and keeps them in
 * both an id map and an ordered list. That list order is reused everywhere: for dispatch, and in
 * applyLayout for the order child views are added to the container view. Loading counts down
 * across the children and fires the caller's listener only once the last child reports back, and a
 * single shared group serves as this container's animation.
 */
package com.raltalor.purple.storytellingengine.android.widget;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.StorytellingState;
import com.raltalor.purple.storytellingengine.android.WidgetControllerFactory;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.animation.AnimationControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import V4.ViewPoster;

public abstract class ContainerWidgetController<W extends ContainerWidget, V extends View> extends AbstractWidgetController<W, V> {

    static final Logger log = LoggerFactory.getLogger(ContainerWidgetController.class);

    /**
     * Keyed by model id; a repeated id replaces the earlier map entry, while the list below still
     * holds both controllers.
     */
    protected final Map<String, AbstractWidgetController<? extends BaseWidget, ? extends View>> childrenById;
    protected final List<AbstractWidgetController<? extends BaseWidget, ? extends View>> children;
    /**
     * Receives the same children list in the constructor, so every child controller takes part in
     * this container's animation group.
     */
    protected final WidgetControllerGroup animator;

    protected ContainerWidgetController(StorytellingEngine storytellingEngine, W widget, AbstractWidgetController<? extends BaseWidget, ? extends View> parent) {
        super(storytellingEngine, widget, parent);

        childrenById = new LinkedHashMap<>();
        children = new ArrayList<>();
        animator = new WidgetControllerGroup();

        final List<STWidget> inputChildren = new ArrayList<>(widget.getChildren());
        // Collections.sort is stable, so children with equal z keep their model order; for z
        // values 2, 0, 2 the order becomes the 0 child, then the two z 2 children as given.
        Collections.sort(inputChildren, (o1, o2) -> Integer.valueOf(o1.getZ()).compareTo(Integer.valueOf(o2.getZ())));
        final WidgetControllerFactory factory = engine.getConfiguration().getWidgetControllerFactory();

        for (STWidget widgetModel : inputChildren) {
            final AbstractWidgetController controller = factory.createController(engine, widgetModel, this);
            // Models the factory returns null for get no controller and are left out of both
            // collections.
            if (controller != null) {
                addChild(widgetModel, controller);
            }
        }

        animator.setControllers(children);
    }

    private void addChild(STWidget widgetModel, AbstractWidgetController<? extends BaseWidget, ? extends View> child) {
        childrenById.put(widgetModel.getId(), child);
        children.add(child);
    }

    @Override
    public AnimationControl getAnimation(String id) {
        // The id is ignored; every request returns the whole children group.
        return animator;
    }

    public Map<String, AbstractWidgetController<? extends BaseWidget, ? extends View>> getChildren() {
        return Collections.unmodifiableMap(childrenById);
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        for (AbstractWidgetController<? extends BaseWidget, ? extends View> controller : children) {
            controller.onActivityResult(requestCode, data);
        }
        super.onActivityResult(requestCode, data);
    }

    @Override
    protected void runLoad(StorytellingState state, LoadTask onChildrenLoadedListener) {
        // With no children nothing would ever count down, so the listener runs at once instead of
        // being posted.
        if (children.isEmpty()) {
            onChildrenLoadedListener.run();
            return;
        }
        // Starts at the child count; with three children the callbacks take it to 2, 1, then 0,
        // and only that last one posts the listener.
        final AtomicInteger load = new AtomicInteger(children.size());

        // Notifies the listener on the view once the last child has finished loading.
        final LoadListener loadListener = () -> {
            if (load.decrementAndGet() == 0) {
                ViewPoster.post(view, onChildrenLoadedListener::run);
            }
            else if (load.get() < 0) {
                throw new IllegalStateException("Too many widgets loaded");
            }
        };

        for (int i = 0, size = children.size(); i < size; i++) {
            children.get(i).load(state, loadListener);
        }
    }

    @Override
    protected void onPlayingChanged(boolean isPlaying) {
        super.onPlayingChanged(isPlaying);
        // Children switch first, then the shared group is started or paused.
        for (int i = 0, size = children.size(); i < size; i++) {
            children.get(i).setPlaying(isPlaying);
        }
        if (isPlaying) {
            animator.start();
        }
        else {
            animator.pause();
        }
    }

    @Override
    public void onAction(BaseAction action) {
        log.trace("{}{}\n{}\tonStorytellingAction[action={}]", getIndent(), getClass().getSimpleName(), getIndent(), action);
        for (int i = 0, size = children.size(); i < size; i++) {
            children.get(i).onAction(action);
        }
    }

    @Override
    protected void preloadContent() {
        if (!children.isEmpty()) {
            for (int i = 0, size = children.size(); i < size; i++) {
                children.get(i).preload();
            }
        }
    }

    @Override
    protected void onReset() {
        for (int i = 0, size = children.size(); i < size; i++) {
            final AbstractWidgetController child = children.get(i);
            // Relies on the declaration order of WidgetState: only children whose state is LOADING
            // or any later constant are reset.
            if (child.getState().ordinal() >= WidgetState.LOADING.ordinal()) {
                child.reset();
            }
        }
    }

    @Override
    public void destroy() {
        for (int i = 0, size = children.size(); i < size; i++) {
            children.get(i).destroy();
        }
        super.destroy();
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        for (int i = 0, size = children.size(); i < size; i++) {
            children.get(i).setScale(scale);
        }
    }

    @Override
    public boolean handleActionInParent(AbstractWidgetController<? extends BaseWidget, ? extends View> child, BaseAction action) {
        // Siblings are tried only when the base handling declines; this container is passed as the
        // child argument so siblings see who forwarded the action.
        if (super.handleActionInParent(child, action)) {
            return true;
        }
        for (int i = 0, size = children.size(); i < size; i++) {
            final AbstractWidgetController controller = children.get(i);
            // The child that raised the action is skipped so it is not asked to handle its own
            // action.
            if (controller != child && controller.handleActionInParent(this, action)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void saveState(StorytellingState state) {
        super.saveState(state);
        for (int i = 0, size = children.size(); i < size; i++) {
            children.get(i).saveState(state);
        }
    }

    @Override
    public boolean handleStageAction(BaseAction action) {
        if (super.handleStageAction(action)) {
            // A handled action counts as final only while it is still enabled; if handling
            // disabled it, dispatch goes on to the children.
            if (action.isEnabled()) {
                return true;
            }
        }
        for (int i = 0, size = children.size(); i < size; i++) {
            // The same rule applies per child: a child that handles the action but leaves it
            // disabled does not stop the remaining children.
            if (children.get(i).handleStageAction(action)) {
                if (action.isEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onVisibilityChanged(Rect visibleArea) {
        for (int i = 0, size = children.size(); i < size; i++) {
            children.get(i).onVisibilityChanged(visibleArea);
        }
        super.onVisibilityChanged(visibleArea);
    }

    @Override
    protected void applyLayout(View view, ViewGroup parentGroup) {
        super.applyLayout(view, parentGroup);
        // The view must be a WidgetContainerView, otherwise this cast throws ClassCastException.
        WidgetContainerView containerView = (WidgetContainerView) view;
        for (int i = 0, size = children.size(); i < size; i++) {
            View v = children.get(i).createView(containerView);
            // Views are added in ascending z order, and a ViewGroup draws later children over
            // earlier ones by default, so higher z ends up on top.
            containerView.addView(v);
        }
    }

    @Override
    public AnimationControl getEnterAnimation() {
        return animator;
    }
}
