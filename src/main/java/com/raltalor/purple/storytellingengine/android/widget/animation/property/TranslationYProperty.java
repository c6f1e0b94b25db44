package com.raltalor.purple.storytellingengine.android.widget.animation.property;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * A scalable {@link android.util.Property} for the Y-translation value of a {@link View}.
 */
public class TranslationYProperty extends ScaledFloatProperty<View> {

    public TranslationYProperty() {
        super("translationY");
    }

    @Override
    protected float getRawValue(@NonNull View view) {
        return view.getTranslationY();
    }

    @Override
    public void setRawValue(@NonNull View view, float value) {
        view.setTranslationY(value);
    }
}
