/*
 * Turns a list of key frame animation actions into one AnimationControl that drives a widget view.
 * create only wraps the actions; the animators are built in attachTo, which must run before start,
 * pause, seekTo or isRunning have any effect. attachTo makes one ObjectAnimator per action,
 * animating alpha, rotation, scale and translation through that action's key frames, and an
 * AnimatorSet plays them all together.
 */
package com.raltalor.purple.storytellingengine.android.widget.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the animation of a widget event from its key frame animation actions: alpha, rotation, scale and
 * translation of the widget view at each key time (a fraction of the duration).
 */
public final class AnimationFactory {

    private AnimationFactory() {
    }

    public static AnimationControl create(StorytellingEngine engine, BaseWidget widget,
                                          List<KeyframeAnimationAction> actions, String eventId) {
        return new KeyframeAnimationControl(actions);
    }

    private static final class KeyframeAnimationControl implements AnimationControl {

        private final List<KeyframeAnimationAction> actions;
        private AnimatorSet animatorSet;
        private float speed = 1f;

        KeyframeAnimationControl(List<KeyframeAnimationAction> actions) {
            this.actions = actions;
        }

        @Override
        public void attachTo(View view) {
            // Actions with no key frames add no animator; if every action is empty the set plays
            // nothing.
            List<Animator> animators = new ArrayList<>();
            for (KeyframeAnimationAction action : actions) {
                List<KeyframeTransform> frames = action.getKeyframes();
                if (frames.isEmpty()) {
                    continue;
                }
                Keyframe[] alpha = new Keyframe[frames.size()];
                Keyframe[] rotation = new Keyframe[frames.size()];
                Keyframe[] scaleX = new Keyframe[frames.size()];
                Keyframe[] scaleY = new Keyframe[frames.size()];
                Keyframe[] translationX = new Keyframe[frames.size()];
                Keyframe[] translationY = new Keyframe[frames.size()];
                for (int i = 0; i < frames.size(); i++) {
                    KeyframeTransform frame = frames.get(i);
                    // Key times are clamped to the 0 to 1 fraction of the duration, so 1.3 becomes
                    // 1 and -0.2 becomes 0.
                    float time = Math.max(0f, Math.min(1f, frame.getKeyTime()));
                    // A key frame without a transform keeps the view at rest there: rotation 0,
                    // scale 1, translation 0; alpha always comes from the key frame itself.
                    Frame transform = frame.getFrame();
                    alpha[i] = Keyframe.ofFloat(time, frame.getAlpha());
                    rotation[i] = Keyframe.ofFloat(time, transform != null ? transform.getRotation() : 0f);
                    scaleX[i] = Keyframe.ofFloat(time, transform != null ? transform.getScaleX() : 1f);
                    scaleY[i] = Keyframe.ofFloat(time, transform != null ? transform.getScaleY() : 1f);
                    translationX[i] = Keyframe.ofFloat(time, transform != null ? transform.getTranslationX() : 0f);
                    translationY[i] = Keyframe.ofFloat(time, transform != null ? transform.getTranslationY() : 0f);
                }
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                        PropertyValuesHolder.ofKeyframe(View.ALPHA, alpha),
                        PropertyValuesHolder.ofKeyframe(View.ROTATION, rotation),
                        PropertyValuesHolder.ofKeyframe(View.SCALE_X, scaleX),
                        PropertyValuesHolder.ofKeyframe(View.SCALE_Y, scaleY),
                        PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, translationX),
                        PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y, translationY));
                // Duration is in seconds: 2.5 gives 2500 ms, and the cast drops fractions of a
                // millisecond, so 0.0004 gives 0.
                animator.setDuration((long) (action.getDuration() * 1000));
                // Only the text "true", in any case, loops the animator forever; null or any other
                // value plays it once.
                if ("true".equalsIgnoreCase(action.getLoop())) {
                    animator.setRepeatCount(ValueAnimator.INFINITE);
                }
                animators.add(animator);
            }
            // Each call builds a new set and replaces the one built before.
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
        }

        @Override
        public void start() {
            if (animatorSet == null) {
                return;
            }
            // A paused set resumes where it stopped; a set already started and not paused is left
            // alone, so repeated calls do not restart it.
            if (animatorSet.isPaused()) {
                animatorSet.resume();
            } else if (!animatorSet.isStarted()) {
                animatorSet.start();
            }
        }

        @Override
        public void pause() {
            if (animatorSet != null) {
                animatorSet.pause();
            }
        }

        @Override
        public void seekTo(long timeMs) {
            if (animatorSet != null) {
                // Moves the whole set to the given time in milliseconds from its start.
                animatorSet.setCurrentPlayTime(timeMs);
            }
        }

        @Override
        public void setSpeed(float speed) {
            this.speed = speed;
        }

        @Override
        public boolean isRunning() {
            // False before attachTo has built a set.
            return animatorSet != null && animatorSet.isRunning();
        }
    }
}
