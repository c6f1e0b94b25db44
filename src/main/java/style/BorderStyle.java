package style;

import styles.Interpolator;

/**
 * The border, background and shadow of a widget as its controller draws them itself: a view of the widget's
 * {@code <style>} ({@link Interpolator}).
 */
public class BorderStyle {

    private final Interpolator style;

    public BorderStyle(Interpolator style) {
        this.style = style;
    }

    /**
     * @return the border style of the widget style, or null for a widget without style
     */
    public static BorderStyle of(Interpolator style) {
        return style != null ? new BorderStyle(style) : null;
    }

    public Interpolator getStyle() {
        return style;
    }

    public int getCornerRadius() {
        return style.getBorderRadius();
    }

    public String getBorderColor() {
        return style.getBorderColor();
    }

    public int getBorderWidth() {
        return style.getBorderWidth();
    }

    public String getBackgroundColor() {
        return style.getBackgroundColor();
    }

    public boolean hasShadow() {
        return style.isShadowEnabled();
    }
}
