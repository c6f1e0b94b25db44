/*
 * Subclass of ActionWidget that adds no members of its own.
 */
package com.raltalor.purple.storytellingengine.android.widget;

public abstract class LabeledWidget extends ActionWidget {
}
