/*
 * Options of a scrolling stage. Direction, paging, bouncing and sticky are fixed in the
 * constructor, while the two scroll bar flags start false and can be changed later. isPaging and
 * isPagingEnabled read the same field.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage;

public class ScrollingOptions {

    public enum ScrollingDirection {
        NONE,
        X,
        Y,
        X_Y;

        /**
         * Compares the name without underscores, ignoring case, with the raw value: "xy" or "XY"
         * gives X_Y, but "x_y", null or unknown text gives NONE.
         */
        public static ScrollingDirection parse(String value) {
            for (ScrollingDirection direction : values()) {
                if (direction.name().replace("_", "").equalsIgnoreCase(value)) {
                    return direction;
                }
            }
            return NONE;
        }
    }

    private final ScrollingDirection direction;
    private final boolean paging;
    private final boolean bouncing;
    private final boolean sticky;
    /**
     * Both start false, so no bar is hidden until a setter says so.
     */
    private boolean horizontalScrollBarHidden;
    private boolean verticalScrollBarHidden;

    public ScrollingOptions(ScrollingDirection direction, boolean paging, boolean bouncing, boolean sticky) {
        this.direction = direction;
        this.paging = paging;
        this.bouncing = bouncing;
        this.sticky = sticky;
    }

    public ScrollingDirection getDirection() { return direction; }
    public boolean isPaging() { return paging; }
    public boolean isPagingEnabled() { return paging; }
    public boolean isBouncing() { return bouncing; }
    public boolean isSticky() { return sticky; }
    public boolean isHorizontalScrollBarHidden() { return horizontalScrollBarHidden; }
    public void setHorizontalScrollBarHidden(boolean hidden) { horizontalScrollBarHidden = hidden; }
    public boolean isVerticalScrollBarHidden() { return verticalScrollBarHidden; }
    public void setVerticalScrollBarHidden(boolean hidden) { verticalScrollBarHidden = hidden; }
}
