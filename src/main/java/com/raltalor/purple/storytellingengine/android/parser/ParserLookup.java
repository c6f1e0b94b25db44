package com.raltalor.purple.storytellingengine.android.parser;

import com.raltalor.purple.storytellingengine.android.BaseEngineHost;

/**
 * The ParserLookup looks up a particular {@link com.raltalor.purple.storytellingengine.android.parser.WidgetParser}
 * instance for a given configuration element.
 */
public interface ParserLookup {

    /**
     * Returns the configured parser for the given XML node.
     *
     * @param element name of the XML element
     * @return instance implementing the parsing logic or <code>null</code> if
     * no there is no such parser
     */
    <T extends WidgetParser<?, ?>> T getParser(String element);


    default <W extends BaseEngineHost, P> WidgetParser<W, P> get(String element) {
        return this.<WidgetParser<W, P>>getParser(element);
    }
}
