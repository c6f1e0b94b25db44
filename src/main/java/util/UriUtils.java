package util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Checks on the file paths and URIs of media and image sources.
 */
public final class UriUtils {

    private UriUtils() {
    }

    public static boolean hasScheme(String path) {
        return !TextUtils.isEmpty(path) && !TextUtils.isEmpty(Uri.parse(path).getScheme());
    }

    public static boolean isFileUri(String uri) {
        return hasScheme(uri) && "file".equalsIgnoreCase(Uri.parse(uri).getScheme());
    }

    /**
     * @return whether the source is stored on the device: a plain path or a file URI
     */
    public static boolean isLocal(String source) {
        return !TextUtils.isEmpty(source) && (!hasScheme(source) || isFileUri(source));
    }

    public static String toFilePath(String uri) {
        return isFileUri(uri) ? Uri.parse(uri).getPath() : uri;
    }
}
