/*
 * Base for stage widgets that keep two action lists, one for the selected and one for the
 * unselected state. Both start as the shared immutable empty list, so callers must set a new list
 * before adding to it.
 */
package com.raltalor.purple.storytellingengine.android.widget;

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

import java.util.Collections;
import java.util.List;

public abstract class ActionWidget extends STWidget {

    private List<BaseAction> selectedActions = Collections.emptyList();
    private List<BaseAction> unselectedActions = Collections.emptyList();

    public List<BaseAction> getSelectedActions() { return selectedActions; }
    public void setSelectedActions(List<BaseAction> actions) { this.selectedActions = actions; }
    public List<BaseAction> getUnselectedActions() { return unselectedActions; }
    public void setUnselectedActions(List<BaseAction> actions) { this.unselectedActions = actions; }
}
