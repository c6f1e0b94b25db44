package text.widget;

/**
 * The line break the text layouts put at the end of a text.
 */
public final class NewlineConstants {

    public static final String NEWLINE = "\n";

    private NewlineConstants() {
    }
}
