package com.raltalor.purple.storytellingengine.android.widget.animation.property;

import android.util.Property;

import androidx.annotation.NonNull;

/**
 * A float {@link Property} whose values are multiplied by a scale factor before they are passed
 * to the underlying property and divided by it when they are read.
 */
abstract class ScaledFloatProperty<T> extends Property<T, Float> {

    private float scale = 1.0f;

    ScaledFloatProperty(String name) {
        super(Float.class, name);
    }

    /**
     * Returns the scaled value according to the scale. See {@link #setScale} for details.
     */
    @NonNull
    @Override
    public final Float get(@NonNull T t) {
        return getRawValue(t) / scale;
    }

    /**
     * Returns the raw value of the underlying property.
     */
    protected abstract float getRawValue(@NonNull T t);

    /**
     * Raw setter for the underlying property.
     */
    protected abstract void setRawValue(@NonNull T t, float value);

    /**
     * Sets the factor by which values are multiplied before they are set on the underlying
     * property and divided after they are read from it.
     *
     * @param scale The scale.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Sets the value of the underlying property scaled according to {@link #setScale(float)}.
     */
    @Override
    public final void set(@NonNull T t, @NonNull Float v) {
        float scaled = v * scale;
        setRawValue(t, scaled);
    }
}
