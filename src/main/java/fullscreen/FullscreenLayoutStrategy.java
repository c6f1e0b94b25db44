package fullscreen;

import android.content.Context;

import stage.Stage;

/**
 * How a fullscreen stage or popup is fitted into the screen.
 */
public interface FullscreenLayoutStrategy {

    /**
     * Prepares a loaded stage before its controllers are built.
     */
    void apply(Stage stage);

    /**
     * @return the scale for content of the given size inside the given outer size
     */
    float computeLayout(Context context, int width, int height, int contentWidth, int contentHeight, int outerWidth, int outerHeight);

    default int computeWidth(Context context, int width, int height, int contentWidth, int contentHeight) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        return Math.round(width * computeLayout(context, width, height, contentWidth, contentHeight, screenWidth, screenHeight));
    }

    default int computeHeight(Context context, int width, int height, int contentWidth, int contentHeight) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        return Math.round(height * computeLayout(context, width, height, contentWidth, contentHeight, screenWidth, screenHeight));
    }
}
