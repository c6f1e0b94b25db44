/*
 * Base for signal outputs: wraps a model whose id is the dispatch key, and subclasses define
 * apply, which runs on each registered expression.
 */
package com.raltalor.purple.storytellingengine.android.widget;

public abstract class SignalOutput2 {
    protected final SignalOutput model;

    protected SignalOutput2(SignalOutput model) {
        this.model = model;
    }

    public abstract void apply(SignalExpression expression);

    public SignalOutput getModel() {
        return model;
    }

    @Override
    public String toString() {
        return String.format("SignalOutput{mSignalOutputModel=%s}", model);
    }
}
