/*
 * Rectangle widget model that adds nothing to the engine's action widget.
 */
package rect;

import com.raltalor.purple.storytellingengine.android.widget.ActionWidget;

public class RectWidget extends ActionWidget {
}
