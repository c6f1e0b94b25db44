package actionurl;

import java.util.regex.Pattern;

/**
 * Patterns of page action urls ({@code purple://.../page/<selector>/open}) and of their page selectors.
 */
public final class ActionUrlPatterns {

    /** A page action url; group 1 is the page selector. */
    public static final Pattern pagePattern = Pattern.compile("^purple://.*?/page/(.+)/open.*$");

    /** A page selected by alias; group 1 is the alias. */
    public static final Pattern aliasPattern = Pattern.compile("^alias/(.+)$");

    /** A page selected by page index; group 1 is the index. */
    public static final Pattern pageIndexPattern = Pattern.compile("^index/(\\d+)$");

    /** A page selected by id; group 1 is the id. */
    public static final Pattern idPattern = Pattern.compile("^(?:id/)?([^/]+)$");

    private ActionUrlPatterns() {
    }
}
