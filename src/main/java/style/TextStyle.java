package style;

import styles.Interpolator;

/**
 * The padding, background and text shadow of a text frame: a view of the widget's {@code <style>}
 * ({@link Interpolator}).
 */
public class TextStyle {

    private final Interpolator style;

    public TextStyle(Interpolator style) {
        this.style = style;
    }

    /**
     * @return the text style of the widget style, or null for a widget without style
     */
    public static TextStyle of(Interpolator style) {
        return style != null ? new TextStyle(style) : null;
    }

    public int getPaddingLeft() {
        return style.getPaddingLeft();
    }

    public int getPaddingTop() {
        return style.getPaddingTop();
    }

    public int getPaddingRight() {
        return style.getPaddingRight();
    }

    public int getPaddingBottom() {
        return style.getPaddingBottom();
    }

    public String getBackgroundColor() {
        return style.getBackgroundColor();
    }

    public boolean hasShadow() {
        return style.isShadowEnabled();
    }

    public float getShadowRadius() {
        return style.getShadowRadius();
    }

    public float getShadowDx() {
        return style.getShadowOffsetX();
    }

    public float getShadowDy() {
        return style.getShadowOffsetY();
    }

    public float getShadowAlpha() {
        return style.getShadowOpacity();
    }

    public String getShadowColor() {
        return style.getShadowColor() != null ? style.getShadowColor() : "#000000";
    }
}
