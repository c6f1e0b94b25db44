package com.raltalor.purple.storytellingengine.android.widget.text;

import com.raltalor.purple.storytellingengine.android.BaseEngineHost;

/**
 * A named position in a text with the event fired when it is reached.
 */
public class Marker extends BaseEngineHost {

    private String name;
    private STMarkerEvent event;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public STMarkerEvent getEvent() {
        return event;
    }

    public void setEvent(STMarkerEvent event) {
        this.event = event;
    }
}
