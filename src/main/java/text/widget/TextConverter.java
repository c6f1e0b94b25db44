package text.widget;

import android.text.Html;
import android.text.SpannableStringBuilder;

import com.raltalor.purple.storytellingengine.android.EngineConfig;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;

import resource.ResourceProvider;
import resource.StylesheetRuleService;

/**
 * Converts the HTML markup of a text frame into the styled text it shows.
 */
public class TextConverter {

    private final StorytellingEngine engine;
    private final ResourceProvider resourceProvider;
    private final StylesheetRuleService stylesheetRuleService;
    private final EngineConfig config;

    public TextConverter(StorytellingEngine engine, ResourceProvider resourceProvider,
                         StylesheetRuleService stylesheetRuleService, EngineConfig config) {
        this.engine = engine;
        this.resourceProvider = resourceProvider;
        this.stylesheetRuleService = stylesheetRuleService;
        this.config = config;
    }

    /**
     * @return the text of the markup, without the trailing line breaks of its last block
     */
    public CharSequence convert(String markup) {
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(markup, Html.FROM_HTML_MODE_LEGACY));
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        text.delete(end, text.length());
        return text;
    }
}
