package com.raltalor.purple.storytellingengine.android.widget.animation.property;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * A scalable {@link android.util.Property} for the Y-position of the pivot of a {@link View}.
 */
public class PivotYProperty extends ScaledFloatProperty<View> {

    public PivotYProperty() {
        super("pivotY");
    }

    @Override
    protected float getRawValue(@NonNull View view) {
        return view.getPivotY();
    }

    @Override
    public void setRawValue(@NonNull View view, float value) {
        view.setPivotY(value);
    }
}
