/*
 * Lets an animator read and write a view's background color by reaching through
 * View.getBackground() to a BackgroundColorDrawable. Views whose background is any other drawable
 * report Color.RED as the current value and ignore writes.
 */
package com.raltalor.purple.storytellingengine.android.widget.animation.property;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.View;

import androidx.annotation.NonNull;

import com.raltalor.purple.storytellingengine.android.graphics.BackgroundColorDrawable;

/**
 * A {@link Property} that animates the color of a {@link BackgroundColorDrawable}
 * used as the background of a {@link View}.
 */
public class BackgroundColorProperty extends Property<View, Integer> {

    public BackgroundColorProperty() {
        // Integer.class matches the boxed color values exchanged by get and set.
        super(Integer.class, "backgroundColor");
    }

    @Override
    @NonNull
    public Integer get(@NonNull View view) {
        final Drawable background = view.getBackground();
        if (background instanceof BackgroundColorDrawable) {
            return ((BackgroundColorDrawable) background).getColor();
        } else {
            // Also reached for a null background, since instanceof is false for null, so an
            // animation that starts from the current value begins at red.
            return Color.RED;
        }
    }

    @Override
    public void set(@NonNull View view, @NonNull Integer value) {
        final Drawable background = view.getBackground();
        if (background instanceof BackgroundColorDrawable) {
            ((BackgroundColorDrawable) background).setColor(value);
        }
    }
}
