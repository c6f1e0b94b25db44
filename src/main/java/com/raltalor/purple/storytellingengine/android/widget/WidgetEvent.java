/*
 * An event attached to a widget, identified by its id (such as "tap"), holding the actions to run
 * in the order they were added. The action list is created once and getActions returns it
 * directly, so callers can modify it.
 */
package com.raltalor.purple.storytellingengine.android.widget;

import com.raltalor.purple.storytellingengine.android.BaseEngineHost;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

import java.util.ArrayList;
import java.util.List;

public class WidgetEvent extends BaseEngineHost {

    private String id;
    private final List<BaseAction> actions = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public List<BaseAction> getActions() { return actions; }
    public void addAction(BaseAction action) { actions.add(action); }
}
