/*
 * Exposes the border color of a ForegroundWidget's foreground drawable as an animatable integer
 * property. Both get and set first check that the view is a ForegroundWidget and that its
 * foreground is a BorderColorDrawable. When either check fails, get falls back to Color.RED and
 * set does nothing.
 */
package com.raltalor.purple.storytellingengine.android.widget.animation.property;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.View;

import androidx.annotation.NonNull;

import com.raltalor.purple.storytellingengine.android.graphics.BorderColorDrawable;
import com.raltalor.purple.storytellingengine.android.widget.ForegroundWidget;

/**
 * A {@link Property} that animates the color of a {@link BorderColorDrawable} used as the
 * foreground of a {@link ForegroundWidget}.
 */
public class BorderColorProperty extends Property<View, Integer> {

    public BorderColorProperty() {
        super(Integer.class, "borderColor");
    }

    @NonNull
    @Override
    public Integer get(@NonNull View view) {
        // The view is type-checked before the cast because the property is typed on View and may
        // be applied to any view.
        if (view instanceof ForegroundWidget) {
            final Drawable drawable = ((ForegroundWidget) view).getForegroundDrawable();
            if (drawable instanceof BorderColorDrawable) {
                return ((BorderColorDrawable) drawable).getColor();
            }
        }
        // Reached for plain views, for widgets with no foreground and for foregrounds of another
        // type, so an animator reading the start value sees red in all three cases.
        return Color.RED;
    }

    @Override
    public void set(@NonNull View view, @NonNull Integer value) {
        if (view instanceof ForegroundWidget) {
            final Drawable drawable = ((ForegroundWidget) view).getForegroundDrawable();
            if (drawable instanceof BorderColorDrawable) {
                ((BorderColorDrawable) drawable).setColor(value);
            }
        }
    }
}
