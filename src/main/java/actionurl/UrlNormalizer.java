package actionurl;

/**
 * Brings an action url into the form the {@link ActionUrlPatterns} are matched against.
 */
public final class UrlNormalizer {

    private UrlNormalizer() {
    }

    /**
     * @return {@code url} without surrounding blanks and with a lower case scheme.
     */
    public static String normalize(final String url) {
        final String trimmed = url.trim();
        final int schemeEnd = trimmed.indexOf(':');
        if (schemeEnd <= 0) {
            return trimmed;
        }
        return trimmed.substring(0, schemeEnd).toLowerCase(java.util.Locale.ROOT) + trimmed.substring(schemeEnd);
    }
}
