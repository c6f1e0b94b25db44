/*
 * A running transition is built with the with* setters, which return this for chaining, and is
 * then started. start reports onStarted, makes the target scene's view visible and hands the
 * subclass's run a callback that reports onFinished. cancel calls the subclass's onCancel and then
 * reports onCancelled. The target scene must be set before start, since it is used without a null
 * check.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage.transition;

import android.view.View;

import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;

import scene.SceneController;

/**
 * A running scene transition: shows the target scene over the given duration, then hides the source scene.
 */
public abstract class AbstractTransition<T extends Transition> {

    public interface Listener {
        void onStarted(AbstractTransition<? extends Transition> transition);

        void onFinished(AbstractTransition<? extends Transition> transition);

        void onCancelled(AbstractTransition<? extends Transition> transition);
    }

    public enum Direction {
        FORWARDS,
        BACKWARDS
    }

    protected final T model;
    /**
     * This class reads neither stage nor direction; they are kept for subclasses and callers.
     */
    protected StageController stage;
    protected SceneController from;
    protected SceneController to;
    protected Listener listener;
    protected Direction direction = Direction.FORWARDS;

    protected AbstractTransition(T model) {
        this.model = model;
    }

    public AbstractTransition<T> withStage(StageController stage) { this.stage = stage; return this; }
    public AbstractTransition<T> withFrom(SceneController from) { this.from = from; return this; }
    public AbstractTransition<T> withTo(SceneController to) { this.to = to; return this; }
    public AbstractTransition<T> withListener(Listener listener) { this.listener = listener; return this; }
    public AbstractTransition<T> withDirection(Direction direction) { this.direction = direction; return this; }

    public SceneController getFrom() { return from; }
    public SceneController getTo() { return to; }
    public T getModel() { return model; }

    public void start() {
        if (listener != null) {
            listener.onStarted(this);
        }
        // Made visible before run, so the subclass animates a visible view; a scene without a view
        // is skipped.
        final View toView = to.getView();
        if (toView != null) {
            toView.setVisibility(View.VISIBLE);
        }
        run(() -> {
            if (listener != null) {
                listener.onFinished(this);
            }
        });
    }

    public void cancel() {
        // Subclass cleanup comes first, so listeners hear onCancelled only after the animation has
        // been stopped.
        onCancel();
        if (listener != null) {
            listener.onCancelled(this);
        }
    }

    /**
     * Runs the visual part of the transition and then the given callback.
     */
    protected abstract void run(Runnable onEnd);

    protected abstract void onCancel();
}
