/*
 * Holds a widget's style values as plain mutable fields with getters and setters, and nothing here
 * checks or converts them. BorderStyle and TextStyle wrap an instance and read the border,
 * background, padding and shadow values through these getters, so the setters must run before
 * those wrappers are read. A field that is never set keeps its Java default: null colours, zero
 * sizes and offsets, and no shadow.
 */
package styles;

import com.raltalor.purple.storytellingengine.android.BaseEngineHost;

/**
 * The {@code <style>} of a widget: background, border, padding and shadow.
 */
public class Interpolator extends BaseEngineHost {

    /**
     * The colour stays the raw string it was set to, since nothing here parses it, and getColor
     * returns this same field.
     */
    private String backgroundColor;
    private String borderColor;
    /**
     * BorderStyle reads this value as its corner radius.
     */
    private int borderRadius;
    private int borderWidth;
    /**
     * TextStyle reads each padding side through its own getter, so the sides never fall back on
     * one another.
     */
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int paddingLeft;
    /**
     * BorderStyle.hasShadow and TextStyle.hasShadow both read this one flag.
     */
    private boolean shadowEnabled;
    /**
     * When this is null, TextStyle.getShadowColor returns "#000000" in its place.
     */
    private String shadowColor;
    private float shadowOffsetX;
    private float shadowOffsetY;
    /**
     * TextStyle hands this value on as its shadow alpha.
     */
    private float shadowOpacity;
    private float shadowRadius;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public int getBorderRadius() {
        return borderRadius;
    }

    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public float getShadowOffsetX() {
        return shadowOffsetX;
    }

    public void setShadowOffsetX(float shadowOffsetX) {
        this.shadowOffsetX = shadowOffsetX;
    }

    public float getShadowOffsetY() {
        return shadowOffsetY;
    }

    public void setShadowOffsetY(float shadowOffsetY) {
        this.shadowOffsetY = shadowOffsetY;
    }

    public float getShadowOpacity() {
        return shadowOpacity;
    }

    public void setShadowOpacity(float shadowOpacity) {
        this.shadowOpacity = shadowOpacity;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    /**
     * Returns backgroundColor, the same value as getBackgroundColor, because there is no separate
     * colour field.
     */
    public String getColor() {
        return backgroundColor;
    }
}
