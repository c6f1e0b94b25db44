package fullscreen;

import android.content.Context;

import stage.Stage;

/**
 * Scales the content so that it fits inside the outer size.
 */
public class FillInsideLayout implements FullscreenLayoutStrategy {

    @Override
    public void apply(Stage stage) {
    }

    @Override
    public float computeLayout(Context context, int width, int height, int contentWidth, int contentHeight, int outerWidth, int outerHeight) {
        if (width <= 0 || height <= 0) {
            return 1f;
        }
        return Math.min(outerWidth / (float) width, outerHeight / (float) height);
    }
}
