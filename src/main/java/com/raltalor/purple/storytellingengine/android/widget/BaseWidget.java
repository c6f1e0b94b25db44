/*
 * Holds the parsed attributes of one widget: identity, parent link, position and size, layout
 * mode, anchor, rotation, pivot, opacity, animation and events. It is plain state with getters and
 * setters and no checks, so every value a parser sets is kept as given. TapActionWidgetController
 * and VisibilityAwareWidgetController read the events list for events with the id "tap" and run
 * their actions when the view is tapped.
 */
package com.raltalor.purple.storytellingengine.android.widget;

import com.raltalor.purple.storytellingengine.android.BaseEngineHost;

import java.util.ArrayList;
import java.util.List;

import styles.Interpolator;

/**
 * Base model of all parsed widgets.
 */
public abstract class BaseWidget extends BaseEngineHost {

    private String id;
    private String alias;
    private String name;
    private BaseWidget parent;
    private int x;
    private int y;
    private int z;
    private int viewPosition;
    private int width;
    private int height;
    private int contentWidth;
    private int contentHeight;
    /**
     * Defaults until a parser sets them: absolute layout, pivot at 0.5 on both axes and full
     * opacity; every other number starts at 0.
     */
    private LayoutMode layoutMode = LayoutMode.ABSOLUTE;
    private float anchorX;
    private float anchorY;
    private float rotation;
    private float pivotX = 0.5f;
    private float pivotY = 0.5f;
    private float opacity = 1.0f;
    private Interpolator animation;
    /**
     * Final, and getEvents returns it as is, so callers adding to the returned list change this
     * widget; adding order is kept and duplicates are allowed.
     */
    private final List<WidgetEvent> events = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public BaseWidget getParent() { return parent; }
    public void setParent(BaseWidget parent) { this.parent = parent; }
    /**
     * Uses the runtime class, so a SignalOutput reports "SignalOutput", not "BaseWidget".
     */
    public String getType() { return getClass().getSimpleName(); }

    public int getX() { return x; }
    public void setX(int x) { this.x = x; }
    public int getY() { return y; }
    public void setY(int y) { this.y = y; }
    public int getZ() { return z; }
    public void setZ(int z) { this.z = z; }
    public int getViewPosition() { return viewPosition; }
    public void setViewPosition(int viewPosition) { this.viewPosition = viewPosition; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getContentWidth() { return contentWidth; }
    public void setContentWidth(int contentWidth) { this.contentWidth = contentWidth; }
    public int getContentHeight() { return contentHeight; }
    public void setContentHeight(int contentHeight) { this.contentHeight = contentHeight; }
    public LayoutMode getLayoutMode() { return layoutMode; }
    public void setLayoutMode(LayoutMode layoutMode) { this.layoutMode = layoutMode; }
    public float getAnchorX() { return anchorX; }
    public void setAnchorX(float anchorX) { this.anchorX = anchorX; }
    public float getAnchorY() { return anchorY; }
    public void setAnchorY(float anchorY) { this.anchorY = anchorY; }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public float getPivotX() { return pivotX; }
    public void setPivotX(float pivotX) { this.pivotX = pivotX; }
    public float getPivotY() { return pivotY; }
    public void setPivotY(float pivotY) { this.pivotY = pivotY; }
    public float getOpacity() { return opacity; }
    public void setOpacity(float opacity) { this.opacity = opacity; }
    public Interpolator getAnimation() { return animation; }
    public void setAnimation(Interpolator animation) { this.animation = animation; }

    public List<WidgetEvent> getEvents() { return events; }

    /**
     * In TapActionWidgetController each "tap" event sets a new click listener on the view, so only
     * the last one added stays bound; VisibilityAwareWidgetController runs every "tap" event on
     * one click.
     */
    public void addEvent(WidgetEvent event) { events.add(event); }

    @Override
    public String toString() {
        // A SignalOutput with id "door" prints SignalOutput{id='door'}; without an id it prints
        // id='null'.
        return getType() + "{id='" + id + "'}";
    }
}
