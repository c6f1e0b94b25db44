package util;

import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.Version;

/**
 * The format version a widget's page was written in. The stage parser reads no version, so every page counts as
 * written in the first format (0.0.0), as pages without version are.
 */
public final class VersionHelper {

    private VersionHelper() {
    }

    public static Version getVersion(BaseWidget widget) {
        return new Version();
    }
}
