/*
 * Exposes a widget's model and lets callers read or replace the drawable it uses as its
 * foreground.
 */
package com.raltalor.purple.storytellingengine.android.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface ForegroundWidget<M extends BaseWidget, C extends AbstractWidgetController<M, ? extends View>> {

    M getModel();

    Drawable getForegroundDrawable();

    void setForegroundDrawable(Drawable foregroundDrawable);

}
