/*
 * Holds the stylesheets map, engine config and content provider it is built with; the constructor
 * stores the three references as given, and no other member here reads them.
 */
package resource;

import com.raltalor.purple.storytellingengine.android.EngineConfig;

import java.util.Map;

import content.ContentProvider;

/**
 * The CSS rules of an engine's stylesheet ({@link EngineConfig#getCssFileName()}).
 */
public class StylesheetRuleService {

    private final Map<String, String> stylesheets;
    private final EngineConfig config;
    private final ContentProvider contentProvider;

    public StylesheetRuleService(Map<String, String> stylesheets, EngineConfig config, ContentProvider contentProvider) {
        this.stylesheets = stylesheets;
        this.config = config;
        this.contentProvider = contentProvider;
    }
}
