/*
 * Stand-in for the TextJustify-Android library (com.bluejamesbond.text), which no registry serves: only the members
 * the app calls; lays text out for real with the platform's StaticLayout.
 */
package com.bluejamesbond.text;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;

/*
 * Stand-in for the TextJustify-Android library (com.bluejamesbond.text), which no registry serves: only the members
 * the app calls. A document layout lays its text out at a width and draws it.
 */
public abstract class IDocumentLayout {

    protected final TextPaint paint;

    protected final LayoutParams params = new LayoutParams();

    protected CharSequence text = "";

    protected Layout layout;

    protected IDocumentLayout(TextPaint paint) {
        this.paint = paint;
    }

    public TextPaint getPaint() {
        return paint;
    }

    public LayoutParams getLayoutParams() {
        return params;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text != null ? text : "";
        layout = null;
    }

    /**
     * Lays the text out at {@code width} pixels.
     */
    public void measure(int width) {
        params.apply(paint);
        layout = createLayout(width);
    }

    protected abstract Layout createLayout(int width);

    public int getMeasuredHeight() {
        return layout != null ? layout.getHeight() : 0;
    }

    public void draw(Canvas canvas) {
        if (layout != null) {
            layout.draw(canvas);
        }
    }

    /**
     * How the text is drawn.
     */
    public static class LayoutParams {

        private boolean antialias;
        private boolean textSubPixel;
        private float wordSpacingMultiplier = 1f;
        private boolean hyphenated;
        private float shadowRadius;
        private float shadowDx;
        private float shadowDy;
        private int shadowColor;

        public void setAntialias(boolean antialias) {
            this.antialias = antialias;
        }

        public void setTextSubPixel(boolean textSubPixel) {
            this.textSubPixel = textSubPixel;
        }

        public void setWordSpacingMultiplier(float wordSpacingMultiplier) {
            this.wordSpacingMultiplier = wordSpacingMultiplier;
        }

        public float getWordSpacingMultiplier() {
            return wordSpacingMultiplier;
        }

        public void setHyphenated(boolean hyphenated) {
            this.hyphenated = hyphenated;
        }

        public boolean isHyphenated() {
            return hyphenated;
        }

        public void setShadowLayer(float radius, float dx, float dy, int color) {
            shadowRadius = radius;
            shadowDx = dx;
            shadowDy = dy;
            shadowColor = color;
        }

        void apply(TextPaint paint) {
            paint.setAntiAlias(antialias);
            paint.setSubpixelText(textSubPixel);
            if (shadowRadius > 0) {
                paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            }
        }
    }
}
