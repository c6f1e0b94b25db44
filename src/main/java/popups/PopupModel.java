/*
 * Mutable model of a storytelling popup: a container widget with fade-in and fade-out durations,
 * an optional background colour string, whether the stage behind stays interactive, and a
 * fullscreen mode. Whether a background is drawn depends only on whether a colour string was set.
 */
package popups;

import com.raltalor.purple.storytellingengine.android.widget.ContainerWidget;
import com.raltalor.purple.storytellingengine.android.widget.popup.FullscreenMode;

public class PopupModel extends ContainerWidget {

    /**
     * Both durations stay 0 until set, and the setters enforce no range.
     */
    private float fadeInDuration;
    private float fadeOutDuration;
    private String backgroundColor;
    private boolean enableStageInteraction;
    /**
     * Null until the setter is called.
     */
    private FullscreenMode fullscreenMode;

    public float getFadeInDuration() {
        return fadeInDuration;
    }

    public void setFadeInDuration(float fadeInDuration) {
        this.fadeInDuration = fadeInDuration;
    }

    public float getFadeOutDuration() {
        return fadeOutDuration;
    }

    public void setFadeOutDuration(float fadeOutDuration) {
        this.fadeOutDuration = fadeOutDuration;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isEnableStageInteraction() {
        return enableStageInteraction;
    }

    public void setEnableStageInteraction(boolean enableStageInteraction) {
        this.enableStageInteraction = enableStageInteraction;
    }

    public FullscreenMode getFullscreenMode() {
        return fullscreenMode;
    }

    public void setFullscreenMode(FullscreenMode fullscreenMode) {
        this.fullscreenMode = fullscreenMode;
    }

    /**
     * @return whether no background colour is drawn behind the popup
     */
    public boolean isBackgroundHidden() {
        // A popup that was never given a colour returns true. One that was given any colour string
        // returns false, whatever the string says.
        return backgroundColor == null;
    }
}
