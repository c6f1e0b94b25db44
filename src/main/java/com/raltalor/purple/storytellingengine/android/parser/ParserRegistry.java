/*
 * Maps element tag names to parser classes and creates each parser lazily, once per tag name,
 * through its constructor that takes a ParserContext. The constructor first registers the built-in
 * tags, then builds the single context that every parser receives, passing the registry itself as
 * the lookup. Parsers are only instantiated when getParser is first asked for their tag. Several
 * tags can share a class, as the four audio actions do, yet each tag still gets its own instance.
 */
package com.raltalor.purple.storytellingengine.android.parser;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.parser.action.AudioActionParser;
import com.raltalor.purple.storytellingengine.android.parser.action.CloseAllPopupsActionParser;
import com.raltalor.purple.storytellingengine.android.parser.action.JumpToNextSceneActionParser;
import com.raltalor.purple.storytellingengine.android.parser.action.JumpToPageActionParser;
import com.raltalor.purple.storytellingengine.android.parser.action.JumpToPreviousSceneActionParser;
import com.raltalor.purple.storytellingengine.android.parser.action.JumpToSceneActionParser;
import com.raltalor.purple.storytellingengine.android.parser.action.OpenActionParser;
import com.raltalor.purple.storytellingengine.android.parser.action.OpenActionUrlParser;
import com.raltalor.purple.storytellingengine.android.parser.action.OpenFileActionParser;
import com.raltalor.purple.storytellingengine.android.parser.action.OpenWebUrlActionParser;
import com.raltalor.purple.storytellingengine.android.parser.action.TogglePopupActionParser;
import com.raltalor.purple.storytellingengine.android.parser.transition.CrossFadeTransitionParser;
import com.raltalor.purple.storytellingengine.android.parser.transition.FadeThroughColorTransitionParser;
import com.raltalor.purple.storytellingengine.android.parser.transition.ParallaxTransitionParser;
import com.raltalor.purple.storytellingengine.android.parser.transition.SwitchTransitionParser;
import com.raltalor.purple.storytellingengine.android.parser.widget.AudioWidgetParser;
import com.raltalor.purple.storytellingengine.android.parser.widget.GenericWidgetParser;
import com.raltalor.purple.storytellingengine.android.parser.widget.ImageWidgetParser;
import com.raltalor.purple.storytellingengine.android.parser.widget.PdfWidgetParser;
import com.raltalor.purple.storytellingengine.android.parser.widget.PopupWidgetParser;
import com.raltalor.purple.storytellingengine.android.parser.widget.RectWidgetParser;
import com.raltalor.purple.storytellingengine.android.parser.widget.SceneWidgetParser;
import com.raltalor.purple.storytellingengine.android.parser.widget.StageParser;
import com.raltalor.purple.storytellingengine.android.parser.widget.TextScrollingOutputParser;
import com.raltalor.purple.storytellingengine.android.parser.widget.TextFrameParser;
import com.raltalor.purple.storytellingengine.android.parser.widget.VideoParser;
import com.raltalor.purple.storytellingengine.android.parser.widget.WebViewParser;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ParserRegistry keeps track of all widget parsers.
 * Each parser must be registered their if it needs to get parsed.
 * The registry also constructs all parsers and manages the parser-context.
 */
public final class ParserRegistry implements ParserLookup {


    /**
     * Tag name to parser class; this says what can be created, not what already exists.
     */
    private final Map<String, Class<? extends WidgetParser<?, ?>>> parserClasses;
    /**
     * Tag name to created parser instance, filled on first request by getParser.
     */
    private final Map<String, WidgetParser<?, ?>> parserCache;
    private static final Logger logger = LoggerFactory.getLogger(ParserRegistry.class);


    private final ParserContext context;

    /**
     * Constructor.
     *
     * @param config the engine config
     */
    public ParserRegistry(StorytellingEngine config) {
        // Five is only an initial sizing hint; registerDefaults adds around thirty entries and the
        // maps grow as needed.
        this.parserClasses = new HashMap<String, Class<? extends WidgetParser<?, ?>>>(5);
        this.parserCache = new HashMap<String, WidgetParser<?, ?>>(5);
        registerDefaults();
        // Creation happens only inside getParser, after the constructor returns, so every parser
        // receives this same non-null context.
        this.context = new ParserContext(config, ParserRegistry.this);
    }

    /**
     * Requires a public constructor taking exactly a ParserContext; any failure, including a
     * constructor that throws, is logged and rethrown unchecked with the class name. getParser
     * calls this only for registered tags, so the class is present.
     */
    private WidgetParser<?, ?> createParser(String id) {
        Class<? extends WidgetParser> clazz = (Class<? extends WidgetParser>) parserClasses.get(id);

        try {
            // Create parser instance.
            Constructor<?> ctor = clazz.getConstructor(ParserContext.class);
            return (WidgetParser) ctor.newInstance(context);
        } catch (final Exception e) {
            logger.warn("Could not create widget parser for element {}: {}", id, e.getMessage(), e);
            throw new RuntimeException(String.format(Locale.ENGLISH, "Could not create instance of widget parser: %s",
                    clazz.getSimpleName()), e);
        }
    }

    /**
     * Tag names are case-sensitive map keys; registering an id again replaces its class.
     */
    private void registerDefaults() {
        // Widgets.
        register("stage", StageParser.class);
        register("scene", SceneWidgetParser.class);
        register("rect", RectWidgetParser.class);
        register("image", ImageWidgetParser.class);
        register("pdf", PdfWidgetParser.class);
        register("audio", AudioWidgetParser.class);
        register("video", VideoParser.class);
        register("textFrame", TextFrameParser.class);
        register("webView", WebViewParser.class);
        register("popup", PopupWidgetParser.class);
        register("custom", GenericWidgetParser.class);
        // Actions.
        register("playAudio", AudioActionParser.class);
        // These tags share one class, but the cache is keyed by tag, so each gets a separate
        // parser instance.
        register("pauseAudio", AudioActionParser.class);
        register("stopAudio", AudioActionParser.class);
        register("rewindAudio", AudioActionParser.class);
        register("closeAllPopups", CloseAllPopupsActionParser.class);
        register("togglePopup", TogglePopupActionParser.class);
        register("open", OpenActionParser.class);
        register("openWebUrl", OpenWebUrlActionParser.class);
        register("openActionUrl", OpenActionUrlParser.class);
        register("openFile", OpenFileActionParser.class);
        register("jumpToScene", JumpToSceneActionParser.class);
        register("jumpToNextScene", JumpToNextSceneActionParser.class);
        register("jumpToPreviousScene", JumpToPreviousSceneActionParser.class);
        register("jumpToPage", JumpToPageActionParser.class);
        // Scene transitions.
        register("switchTransition", SwitchTransitionParser.class);
        register("fadeThroughColorTransition", FadeThroughColorTransitionParser.class);
        register("parallaxTransition", ParallaxTransitionParser.class);
        register("crossFadeTransition", CrossFadeTransitionParser.class);
        register("signalInput", SignalInputParser.class);
        register("textScrollingOutput",TextScrollingOutputParser.class);
        //Events
        register("event", EventParser.class);
        register("style", ShadowStyleParser.class);

        register("keyFrameAnimation", KeyFrameAnimationParser.class);
        register("keyFrame", KeyFrameParser.class);
        register("marker", MarkerParser.class);
    }



    /**
     * Returns null for an unregistered tag and caches nothing, so the registry is checked again on
     * the next request; the cast to T is unchecked and the caller picks the type.
     */
    @Override
    public <T extends WidgetParser<?, ?>> T getParser(String element) {
        // The cache is checked first, so re-registering a tag whose parser already exists does not
        // change what is returned here.
        if (!parserCache.containsKey(element) && parserClasses.containsKey(element)) {
            parserCache.put(element, createParser(element));
        }
        return (T) parserCache.get(element);
    }

    /**
     * Registers a new widget parser.
     *
     * @param id    the parsers identifier
     * @param clazz the parsers class
     */
    public void register(String id, Class<? extends WidgetParser<?, ?>> clazz) {
        // Replaces any earlier class for the id, but an instance already cached for that id stays
        // in use.
        parserClasses.put(id, clazz);
    }

}
