package V4;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class ViewPoster {

    private ViewPoster() {
    }

    /**
     * Posts the action on the view, or on the main thread when there is no view.
     */
    public static void post(View view, Runnable action) {
        if (view != null) {
            view.post(action);
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
