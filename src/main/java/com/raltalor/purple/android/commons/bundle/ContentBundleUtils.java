package com.raltalor.purple.android.commons.bundle;

import java.util.Locale;
import java.util.Map;

/**
 * Helpers for the locale-keyed texts (titles, sections, descriptions) of a {@link ContentBundle}.
 */
public final class ContentBundleUtils {

    private ContentBundleUtils() {
    }

    /**
     * @param texts Texts keyed by locale (e.g. {@code de}, {@code en_US}).
     * @return The text for the current locale, else the one for its language, else the first text;
     * {@code null} if there is none.
     */
    public static String getDisplayText(final Map<String, String> texts) {
        if (texts == null || texts.isEmpty()) {
            return null;
        }
        final Locale locale = Locale.getDefault();
        for (final String key : new String[]{locale.toString(), locale.toLanguageTag(), locale.getLanguage()}) {
            final String text = texts.get(key);
            if (text != null) {
                return text;
            }
        }
        return texts.values().iterator().next();
    }

    /**
     * @return The table of contents of {@code contentBundle}: its {@code toc} navigation, else its {@code default}
     * navigation; {@code null} if it has neither.
     */
    public static Navigation getNavigation(final ContentBundle contentBundle) {
        final Navigation toc = contentBundle.findNavigationByType(Navigation.NAVIGATION_TYPE_TOC);
        return toc != null ? toc : contentBundle.findNavigationByType(Navigation.NAVIGATION_TYPE_DEFAULT);
    }
}
