package actionurl;

import java.util.regex.Matcher;

/**
 * Extracts the page selector (e.g. {@code alias/cover}, {@code index/3} or a page id) from a page action url.
 */
public final class ActionUrlExtractor {

    private ActionUrlExtractor() {
    }

    /**
     * @return The page selector of {@code url}, or {@code null} if {@code url} is no page action url.
     */
    public static String extract(final String url) {
        // matches() needs the whole url to fit the pattern, and group 1 is the selector. A null
        // url throws NullPointerException.
        final Matcher matcher = ActionUrlPatterns.pagePattern.matcher(url);
        return matcher.matches() ? matcher.group(1) : null;
    }
}
