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

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public List<Marker> getMarkers() { return markers; }
    public void addMarker(Marker marker) { markers.add(marker); }
}
