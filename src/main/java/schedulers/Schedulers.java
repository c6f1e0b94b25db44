package schedulers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Where the results of {@link tasks.Tasks} are delivered.
 */
public final class Schedulers {

    private static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);

    private Schedulers() {
    }

    public static Executor mainThread() {
        return MAIN_THREAD;
    }
}
