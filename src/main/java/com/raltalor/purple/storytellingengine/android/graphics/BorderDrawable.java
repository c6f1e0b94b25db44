package com.raltalor.purple.storytellingengine.android.graphics;

/**
 * The border a widget draws over its content, scaled with the widget.
 */
public class BorderDrawable extends BorderColorDrawable {

    public BorderDrawable(int color, float borderWidth, float cornerRadius) {
        super(color, borderWidth, cornerRadius);
    }

    public void setScaleFactor(float scaleFactor) {
        setScale(scaleFactor);
    }
}
