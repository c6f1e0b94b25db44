package com.raltalor.purple.storytellingengine.android.widget;

/**
 * Listener interface for signals.
 */
public interface SignalListener {

    /**
     * This method is invoked when a signal was emitted.
     *
     * @param signalExpression The signal expression that was emitted.
     * @param newValue The new value of the signal expression.
     */
    void onValueChanged(SignalExpression signalExpression, double newValue);

    /**
     * Similar to onValueChanged, but the current value is not given.
     *
     * @param signalExpression The signal expression emitted.
     */
    void onSignalEmitted(SignalExpression signalExpression);

}
