package text.widget;

/**
 * Patterns of the text of a text frame.
 */
public final class TextPatterns {

    /** The line breaks of the markup, which are no line breaks of the text (those are tags). */
    public static final String NEWLINE_PATTERN = "\\r?\\n";

    private TextPatterns() {
    }
}
