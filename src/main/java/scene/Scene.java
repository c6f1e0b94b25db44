/*
 * A container widget with a playing duration in seconds and a list of signal inputs. It finds its
 * stage by checking whether its parent widget is a Stage.
 */
package scene;

import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.ContainerWidget;
import com.raltalor.purple.storytellingengine.android.widget.SignalInput;

import java.util.ArrayList;
import java.util.List;

import stage.Stage;

public class Scene extends ContainerWidget {

    private float duration;
    private final List<SignalInput> signalInputs = new ArrayList<>();

    public float getSceneDuration() { return duration; }
    public void setDuration(float duration) { this.duration = duration; }
    public List<SignalInput> getSignalInputs() { return signalInputs; }
    public void addSignalInput(SignalInput signalInput) { signalInputs.add(signalInput); }

    /**
     * @return the stage this scene belongs to
     */
    public Stage getStage() {
        BaseWidget parent = getParent();
        // Returns null when the scene has no parent or when its parent is some other kind of
        // widget, so callers must check for null.
        return parent instanceof Stage ? (Stage) parent : null;
    }
}
