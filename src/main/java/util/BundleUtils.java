/*
 * Compares two Android Bundles by content: it descends into nested bundles and compares all other
 * values with Objects.deepEquals, so arrays are compared element by element.
 */
package util;

import android.os.Bundle;

import java.util.Objects;
import java.util.Set;

public final class BundleUtils {

    private BundleUtils() {
    }

    /**
     * Compares two bundles key by key (nested bundles deeply).
     */
    public static boolean equalBundles(Bundle one, Bundle two) {
        // Two null bundles are equal here.
        if (one == two) {
            return true;
        }
        // When the sizes are equal and every key of one is in two, the two key sets are the same.
        if (one == null || two == null || one.size() != two.size()) {
            return false;
        }
        Set<String> keys = one.keySet();
        for (String key : keys) {
            if (!two.containsKey(key)) {
                return false;
            }
            Object a = one.get(key);
            Object b = two.get(key);
            // Recursion happens only when both values are bundles. A bundle against a non-bundle
            // falls through to deepEquals.
            if (a instanceof Bundle && b instanceof Bundle) {
                if (!equalBundles((Bundle) a, (Bundle) b)) {
                    return false;
                }
            } else if (!Objects.deepEquals(a, b)) {
                return false;
            }
        }
        return true;
    }
}
