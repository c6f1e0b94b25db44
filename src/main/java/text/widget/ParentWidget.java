package text.widget;

import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.text.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of a text frame: its text and markers.
 */
public class ParentWidget extends STWidget {

    private String text;
    private final List<Marker> markers = new ArrayList<>();
    private final List<TextSection> sections = new ArrayList<>();
    private final boolean hyphenated = false;
    private final boolean verticalFadingEdgeEnabled = false;
    private final com.raltalor.purple.storytellingengine.android.widget.stage.ScrollingOptions scrollingOptions = null;

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public List<Marker> getMarkers() { return markers; }
    public void addMarker(Marker marker) { markers.add(marker); }

    /** The sections of the text whose scroll positions are signal outputs. */
    public List<TextSection> getSections() { return sections; }

    /** The padding, background and shadow of the text, from the widget's style; null without style. */
    public style.TextStyle getTextStyle() { return style.TextStyle.of(getAnimation()); }

    public boolean isHyphenated() { return hyphenated; }

    public boolean isVerticalFadingEdgeEnabled() { return verticalFadingEdgeEnabled; }

    /** How the text scrolls; null: as the page's format version says. */
    public com.raltalor.purple.storytellingengine.android.widget.stage.ScrollingOptions getScrollingOptions() {
        return scrollingOptions;
    }
}
