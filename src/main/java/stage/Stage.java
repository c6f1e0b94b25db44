/*
 * A widget model holding an ordered list of scenes and a separate list of transitions, plus
 * scrolling, looping, scaling, fullscreen, initial scroll and background settings. setScene and
 * setTransition append, so the order of calls fixes the order of the lists. Lookups by id walk the
 * scene list. getSceneById returns the first match, while getScenesById builds a fresh
 * insertion-ordered map in which a later scene with a repeated id replaces the earlier one's
 * value. getChildById exposes scenes as the only children found by id.
 */
package stage;

import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.stage.ScrollingOptions;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.Transition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import scene.Scene;

/**
 * A stage: an ordered list of scenes, the transition after each scene, and its scrolling and scaling options.
 */
public class Stage extends STWidget {

    private final List<Scene> scenes = new ArrayList<>();
    private final List<Transition> transitionModels = new ArrayList<>();
    private ScrollingOptions scrollingOptions;
    private boolean looping;
    private boolean scaleEnabled;
    /**
     * Both scale bounds start at 1.0, giving a range of exactly one factor until they are set.
     */
    private float minScaleFactor = 1.0f;
    private float maxScaleFactor = 1.0f;
    private boolean fullscreen;
    private int initialScrollX;
    private int initialScrollY;
    private BackgroundInfo backgroundInfo;

    /** The background of a stage: its colour, drawn behind the stage in the reader. */
    public static class BackgroundInfo {
        private final String color;

        public BackgroundInfo(String color) { this.color = color; }
        public String getColor() { return color; }
    }

    /**
     * Despite its name, this appends: each call adds another scene, and earlier ones are kept.
     */
    public void setScene(Scene scene) { scenes.add(scene); }
    public void setTransition(Transition transition) { transitionModels.add(transition); }
    /**
     * The live list is returned, so changes made by a caller alter the stage's scenes.
     */
    public List<Scene> getScenes() { return scenes; }
    public List<Transition> getTransitionModels() { return transitionModels; }

    public Map<String, Scene> getScenesById() {
        // LinkedHashMap keeps scene order. With scenes a, b and a second a, the map holds the
        // second scene under a in a's first position, followed by b.
        Map<String, Scene> byId = new LinkedHashMap<>();
        for (Scene scene : scenes) {
            byId.put(scene.getId(), scene);
        }
        return byId;
    }

    public Scene getSceneById(String id) {
        for (Scene scene : scenes) {
            // Calling equals on the argument means a null id throws NullPointerException, while
            // scenes whose own id is null are simply skipped.
            if (id.equals(scene.getId())) {
                return scene;
            }
        }
        return null;
    }

    public BaseWidget getChildById(String id) {
        // Returns null when no scene has the id.
        return getSceneById(id);
    }

    public ScrollingOptions getScrollingOptions() { return scrollingOptions; }
    public void setScrollingOptions(ScrollingOptions scrollingOptions) { this.scrollingOptions = scrollingOptions; }
    public boolean isLooping() { return looping; }
    public void setLooping(boolean looping) { this.looping = looping; }
    public boolean isScaleEnabled() { return scaleEnabled; }
    public void setScaleEnabled(boolean scaleEnabled) { this.scaleEnabled = scaleEnabled; }
    public float getMinScaleFactor() { return minScaleFactor; }
    public void setMinScaleFactor(float minScaleFactor) { this.minScaleFactor = minScaleFactor; }
    public float getMaxScaleFactor() { return maxScaleFactor; }
    public void setMaxScaleFactor(float maxScaleFactor) { this.maxScaleFactor = maxScaleFactor; }
    public boolean isFullscreen() { return fullscreen; }
    public void setFullscreen(boolean fullscreen) { this.fullscreen = fullscreen; }
    public int getInitialScrollX() { return initialScrollX; }
    public void setInitialScrollX(int initialScrollX) { this.initialScrollX = initialScrollX; }
    public int getInitialScrollY() { return initialScrollY; }
    public void setInitialScrollY(int initialScrollY) { this.initialScrollY = initialScrollY; }
    public BackgroundInfo getBackgroundInfo() { return backgroundInfo; }
    public void setBackgroundInfo(BackgroundInfo backgroundInfo) { this.backgroundInfo = backgroundInfo; }
}
