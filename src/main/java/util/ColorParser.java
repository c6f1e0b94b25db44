package util;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * Parses the colour strings of the storytelling documents: {@code #RRGGBB}, {@code #AARRGGBB},
 * the colour names known to {@link Color#parseColor(String)}, {@code rgb(r, g, b)} and {@code rgba(r, g, b, a)}
 * (alpha 0..1).
 */
public final class ColorParser {

    private ColorParser() {
    }

    public static int parseColor(String color) {
        String value = color.trim();
        if (value.startsWith("rgb")) {
            String[] parts = value.substring(value.indexOf('(') + 1, value.lastIndexOf(')')).split(",");
            int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
            return Color.argb(alpha, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                    Integer.parseInt(parts[2].trim()));
        }
        return Color.parseColor(value);
    }

    /**
     * Like {@link #parseColor(String)}, but transparent for a missing colour.
     */
    public static int toColor(String color) {
        return TextUtils.isEmpty(color) ? Color.TRANSPARENT : parseColor(color);
    }
}
