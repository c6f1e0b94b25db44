package com.raltalor.purple.storytellingengine.android.widget.stage.transition;

import com.raltalor.purple.storytellingengine.android.BaseEngineHost;

/**
 * Model of a scene transition. With the trigger "automatic" the stage moves on by itself when a scene exits.
 */
public abstract class Transition extends BaseEngineHost {

    private String trigger;

    public String getTrigger() { return trigger; }
    public void setTrigger(String trigger) { this.trigger = trigger; }

    public boolean isEnabled() {
        return "automatic".equalsIgnoreCase(trigger);
    }

    /**
     * @return the duration of the transition in seconds
     */
    public float getDuration() {
        return 0f;
    }
}
