/*
 * Scales content so that its width matches the outer width, and leaves stages unchanged.
 */
package fullscreen;

import android.content.Context;

import stage.Stage;

/**
 * Scales the content to the outer width.
 */
public class FillToWidthLayout implements FullscreenLayoutStrategy {

    @Override
    public void apply(Stage stage) {
    }

    @Override
    public float computeLayout(Context context, int width, int height, int contentWidth, int contentHeight, int outerWidth, int outerHeight) {
        if (width <= 0) {
            return 1f;
        }
        // For example, width 400 and outer width 1080 give a scale of 2.7; heights are ignored.
        return outerWidth / (float) width;
    }
}
