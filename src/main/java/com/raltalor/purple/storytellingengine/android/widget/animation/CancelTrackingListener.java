/*
 * Keeps a flag for the latest run of an animator that is cleared on each start. Code handling the
 * end of that run can then ask isCanceled to tell a cancel from a normal finish.
 */
package com.raltalor.purple.storytellingengine.android.widget.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener that remembers whether the animation was cancelled.
 */
public class CancelTrackingListener extends AnimatorListenerAdapter {

    private boolean canceled;

    @Override
    public void onAnimationStart(Animator animation) {
        canceled = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
