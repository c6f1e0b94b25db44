package com.raltalor.purple.storytellingengine.android.widget.animation.property;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * A scalable {@link android.util.Property} for the X-position of the pivot of a {@link View}.
 */
public class PivotXProperty extends ScaledFloatProperty<View> {

    public PivotXProperty() {
        super("pivotX");
    }

    @Override
    protected float getRawValue(@NonNull View view) {
        return view.getPivotX();
    }

    @Override
    public void setRawValue(@NonNull View view, float value) {
        view.setPivotX(value);
    }
}
