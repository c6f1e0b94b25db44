/*
 * Keeps Transition's zero duration, so its fade ends at once.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage.transition;

public class SwitchTransition extends Transition {
}
