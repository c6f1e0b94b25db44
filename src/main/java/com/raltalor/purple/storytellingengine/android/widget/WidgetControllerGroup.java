/*
 * Runs the enter animations of a set of controllers as one AnimationControl. Each call is
 * forwarded, in list order, to every controller's enter animation, and isRunning is true while any
 * of them runs.
 */
package com.raltalor.purple.storytellingengine.android.widget;

import android.view.View;

import com.raltalor.purple.storytellingengine.android.widget.animation.AnimationControl;

import java.util.ArrayList;
import java.util.List;

/**
 * The enter animations of a container's children, run as one.
 */
public class WidgetControllerGroup implements AnimationControl {

    /**
     * The group owns this list. setControllers copies the entries, so later changes to the
     * caller's list do not affect the group.
     */
    private final List<AbstractWidgetController<? extends BaseWidget, ? extends View>> controllers = new ArrayList<>();

    public void setControllers(List<AbstractWidgetController<? extends BaseWidget, ? extends View>> controllers) {
        this.controllers.clear();
        this.controllers.addAll(controllers);
    }

    /**
     * The view is ignored; the member animations are not attached through the group.
     */
    @Override
    public void attachTo(View view) {
    }

    @Override
    public void start() {
        for (AbstractWidgetController<? extends BaseWidget, ? extends View> controller : controllers) {
            // getEnterAnimation is called without a check, so it must return a non-null control
            // for every member.
            controller.getEnterAnimation().start();
        }
    }

    @Override
    public void pause() {
        for (AbstractWidgetController<? extends BaseWidget, ? extends View> controller : controllers) {
            controller.getEnterAnimation().pause();
        }
    }

    @Override
    public void seekTo(long timeMs) {
        for (AbstractWidgetController<? extends BaseWidget, ? extends View> controller : controllers) {
            controller.getEnterAnimation().seekTo(timeMs);
        }
    }

    @Override
    public void setSpeed(float speed) {
        for (AbstractWidgetController<? extends BaseWidget, ? extends View> controller : controllers) {
            controller.getEnterAnimation().setSpeed(speed);
        }
    }

    @Override
    public boolean isRunning() {
        for (AbstractWidgetController<? extends BaseWidget, ? extends View> controller : controllers) {
            if (controller.getEnterAnimation().isRunning()) {
                return true;
            }
        }
        // An empty group never reports running.
        return false;
    }
}
