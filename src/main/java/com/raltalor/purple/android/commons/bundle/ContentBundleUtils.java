package com.raltalor.purple.android.commons.bundle;

import java.util.List;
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

    /**
     * Links each navigation node of {@code contentBundle}, child nodes included, to the content of its index with the
     * node's targetURL (a page action URL, or the content's own targetURL): the node gets that content's id, alias, page
     * label and page index.
     */
    public static void linkNavigationNodes(final ContentBundle contentBundle) {
        for (final Navigation navigation : contentBundle.getNavigations()) {
            linkNavigationNodes(contentBundle.getIndex(), navigation.getNavigationNodes());
        }
    }

    private static void linkNavigationNodes(final Index index, final List<NavigationNode> nodes) {
        for (final NavigationNode node : nodes) {
            Content content = index.findContentByTargetUrl(node.getTargetUrl());
            for (int i = 0; content == null && i < index.getContents().size(); i++) {
                if (node.getTargetUrl().equals(index.getContents().get(i).getTargetUrl())) {
                    content = index.getContents().get(i);
                }
            }
            if (content != null) {
                node.setPageId(content.getId());
                node.setPageAlias(content.getAlias());
                node.setPageLabel(content.getPageLabel());
                node.setIndex(content.getPageIndex());
            }
            linkNavigationNodes(index, node.getChildNodes());
        }
    }
}
