package text.widget;

import com.raltalor.purple.storytellingengine.android.widget.SignalOutput;

/**
 * A section of a text frame whose scroll position is a signal output.
 */
public class TextSection extends SignalOutput {
}
