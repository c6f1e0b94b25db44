package platform;

/**
 * Whether views set content descriptions for accessibility services. The app sets them always.
 */
public final class ContentDescriptionPolicy {

    private ContentDescriptionPolicy() {
    }

    public static boolean isDisabled() {
        return false;
    }
}
