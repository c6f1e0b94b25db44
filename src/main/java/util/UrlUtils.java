package util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Checks on the URLs of media sources and web widgets.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * @return whether the string is an http(s) URL (and not a path inside the content)
     */
    public static boolean isUrl(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        String scheme = Uri.parse(value).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * @return whether the URL points into the content package ({@code stcontent://})
     */
    public static boolean isContentUrl(Uri uri) {
        return "stcontent".equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isBlankUrl(String url) {
        return url != null && url.startsWith("about:blank");
    }

    public static boolean isDataUrl(String url) {
        return url != null && url.regionMatches(true, 0, "data:", 0, 5);
    }

    /**
     * @return whether the URL only points into the current page (a fragment or javascript URL)
     */
    public static boolean isInnerResourceUrl(String url) {
        return url != null && (url.startsWith("#") || url.regionMatches(true, 0, "javascript:", 0, 11));
    }

    /**
     * @return whether the URL has a scheme, so it does not name a file of the content
     */
    public static boolean isExternalUrl(String url) {
        return isAbsoluteUrl(Uri.parse(url));
    }

    public static boolean isAbsoluteUrl(Uri uri) {
        return uri.isAbsolute();
    }
}
