package com.raltalor.purple.storytellingengine.android.widget.action;

import com.raltalor.purple.storytellingengine.android.BaseEngineHost;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of all actions. Stage actions are queued by the stage controllers, which listen for their end;
 * inline actions are handed to the engine's action listener.
 */
public abstract class BaseAction extends BaseEngineHost {

    protected String label;
    private boolean enabled = true;
    private final List<StageController> listeners = new CopyOnWriteArrayList<>();

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /**
     * @return whether the action is performed by the engine host instead of the stages
     */
    public boolean isInline() { return false; }

    public void addListener(StageController listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(StageController listener) { listeners.remove(listener); }

    /**
     * Tells the listening stages that this action has finished.
     */
    public void notifyListeners() {
        for (StageController listener : listeners) {
            listener.onStorytellingActionFinished(this);
        }
    }
}
