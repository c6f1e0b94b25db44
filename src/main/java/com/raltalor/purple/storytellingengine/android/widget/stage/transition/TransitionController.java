/*
 * Wraps every model in one fade, whatever its type, with the fade's length taken from the model's
 * duration.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage.transition;

import android.view.View;

/**
 * Creates the running transitions for transition models: a switch shows the target at once, the others
 * fade the target scene in over their duration.
 */
public class TransitionController {

    public TransitionController() {
    }

    public AbstractTransition<? extends Transition> createTransition(Transition model) {
        return new FadeTransition(model);
    }

    private static final class FadeTransition extends AbstractTransition<Transition> {

        FadeTransition(Transition model) {
            super(model);
        }

        @Override
        protected void run(Runnable onEnd) {
            final View toView = to.getView();
            // Converts seconds to whole milliseconds by truncation: 0.5 gives 500, and 0.0004
            // gives 0, which ends at once like a switch.
            final long durationMs = (long) (model.getDuration() * 1000);
            if (toView == null || durationMs <= 0) {
                onEnd.run();
                return;
            }
            // Starts from fully transparent so the fade always runs from 0 to 1, even if the view
            // was shown before.
            toView.setAlpha(0f);
            toView.animate().alpha(1f).setDuration(durationMs).withEndAction(onEnd).start();
        }

        @Override
        protected void onCancel() {
            final View toView = to.getView();
            if (toView != null) {
                // A cancelled view animation skips withEndAction, so onFinished is not reported;
                // alpha 1 leaves the target fully shown.
                toView.animate().cancel();
                toView.setAlpha(1f);
            }
        }
    }
}
