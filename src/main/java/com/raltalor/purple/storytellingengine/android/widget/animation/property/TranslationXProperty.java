package com.raltalor.purple.storytellingengine.android.widget.animation.property;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * A scalable {@link android.util.Property} for the X-translation value of a {@link View}.
 */
public class TranslationXProperty extends ScaledFloatProperty<View> {

    public TranslationXProperty() {
        super("translationX");
    }

    @Override
    protected float getRawValue(@NonNull View view) {
        return view.getTranslationX();
    }

    @Override
    public void setRawValue(@NonNull View view, float value) {
        view.setTranslationX(value);
    }
}
