package image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

/**
 * The image of an image widget; knows where the image is transparent (taps there pass through the widget).
 */
public class ImageDrawable extends BitmapDrawable {

    public ImageDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    /**
     * @return whether every pixel of the bitmap within {@code rect} is fully transparent
     */
    public boolean isTransparent(Rect rect) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || !bitmap.hasAlpha()) {
            return false;
        }
        int right = Math.min(rect.right, bitmap.getWidth());
        int bottom = Math.min(rect.bottom, bitmap.getHeight());
        for (int x = Math.max(0, rect.left); x < right; x++) {
            for (int y = Math.max(0, rect.top); y < bottom; y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    return false;
                }
            }
        }
        return true;
    }
}
