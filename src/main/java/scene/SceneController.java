/*
 * Drives a scene's view during play. When playing starts and the scene's duration is positive, it
 * posts a delayed runnable on the view; that runnable reports the scene to the stage controller as
 * exiting and then as exited. Stopping play or destroying the controller removes the pending
 * runnable. Destroy also reports the detachment to the stage controller before the superclass
 * teardown. These reports need a stage controller set through setStageController; without one they
 * are skipped.
 */
package scene;

import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.ContainerWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneView;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;

/**
 * Controller of a scene. When the scene has a duration, it exits after that time of playing.
 */
public class SceneController extends ContainerWidgetController<Scene, SceneView> {

    public interface Listener {
        void onSceneExited(SceneController sceneController);

        void onSceneExiting(boolean active, SceneController sceneController);

        void onSceneDetached(SceneController sceneController);
    }

    private StageController stageController;

    /**
     * Order matters: onSceneExiting with active false comes before onSceneExited. Nothing is
     * reported when no stage controller is set.
     */
    private final Runnable exitRunnable = () -> {
        if (stageController != null) {
            stageController.onSceneExiting(false, this);
            stageController.onSceneExited(this);
        }
    };

    public SceneController(StorytellingEngine engine, Scene widget,
                           AbstractWidgetController<? extends BaseWidget, ? extends View> parent) {
        super(engine, widget, parent);
    }

    public void setStageController(StageController stageController) {
        this.stageController = stageController;
    }

    @Override
    protected SceneView createWidgetView(ViewGroup container) {
        return new SceneView(container.getContext(), this);
    }

    @Override
    protected void onReady() {
    }

    @Override
    protected void onStartPlaying() {
        // Converts seconds to milliseconds with truncation: 2.5 gives 2500 ms and 0.0005 gives 0.
        // A zero, negative or sub-millisecond duration therefore never schedules an exit.
        long durationMs = (long) (widget.getSceneDuration() * 1000);
        if (view != null && durationMs > 0) {
            view.postDelayed(exitRunnable, durationMs);
        }
    }

    @Override
    protected void onStopPlaying() {
        if (view != null) {
            // Removing the callback keeps a stopped scene from exiting later on the old timer; a
            // restart posts a fresh delay of the full duration.
            view.removeCallbacks(exitRunnable);
        }
    }

    @Override
    public void destroy() {
        // onSceneDetached is reported only while a view is present; with a null view, only the
        // superclass teardown runs.
        if (view != null) {
            view.removeCallbacks(exitRunnable);
            if (stageController != null) {
                stageController.onSceneDetached(this);
            }
        }
        super.destroy();
    }
}
