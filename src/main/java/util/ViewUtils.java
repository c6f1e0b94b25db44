package util;

import android.view.View;
import android.view.ViewTreeObserver;

public final class ViewUtils {

    private ViewUtils() {
    }

    public static boolean isAttached(View view) {
        return view.isAttachedToWindow();
    }

    /**
     * Runs the action once the view has been laid out (at once if it already is).
     */
    public static void runOnLayout(final View view, final Runnable action) {
        if (view.isLaidOut()) {
            action.run();
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
    }

    public static void runWhenReady(View view, Runnable action) {
        runOnLayout(view, action);
    }

    /**
     * @return the product of the scales of the view and its parents
     */
    public static float getViewScale(View view) {
        float scale = 1f;
        Object v = view;
        while (v instanceof View) {
            scale *= ((View) v).getScaleX();
            v = ((View) v).getParent();
        }
        return scale;
    }
}
