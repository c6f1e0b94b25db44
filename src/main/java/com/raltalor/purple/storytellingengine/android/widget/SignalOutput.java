package com.raltalor.purple.storytellingengine.android.widget;

/**
 * Model of a widget that emits signals; listeners refer to it by its id.
 */
public class SignalOutput extends STWidget {
}
