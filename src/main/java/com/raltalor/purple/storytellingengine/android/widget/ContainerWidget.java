/*
 * Base for stage widgets holding child widgets in a mutable list that starts empty. getChildren
 * returns the same list as getWidgets, so changes made through one show in the other.
 */
package com.raltalor.purple.storytellingengine.android.widget;

import java.util.ArrayList;
import java.util.List;

public abstract class ContainerWidget extends STWidget {

    private List<STWidget> widgets = new ArrayList<>();

    public List<STWidget> getWidgets() { return widgets; }
    public void setWidgets(List<STWidget> widgets) { this.widgets = widgets; }
    public List<STWidget> getChildren() { return widgets; }
}
