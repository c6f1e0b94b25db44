/*
 * Builds a WebViewWidget from a "webView" tag. The "URL" attribute is stored as given and
 * "fullscreen" is parsed as a boolean, while other attributes go to the stage widget handling.
 */
package com.raltalor.purple.storytellingengine.android.parser.widget;

import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.webview.WebViewWidget;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Parser for web views.
 */
public class WebViewParser extends STWidgetParser<WebViewWidget> {

    public WebViewParser(ParserContext context) {
        super(context);
    }

    @Override
    protected List<String> getTagNames() {
        return Collections.singletonList("webView");
    }

    @Override
    protected WebViewWidget createElement(Node node) {
        return new WebViewWidget();
    }

    @Override
    protected void parseAttribute(WebViewWidget element, String attributeName, String attributeValue, BaseWidget parent) {
        // The match is case-sensitive: only "URL" in capitals sets the address, and "url" would be
        // passed up the chain instead.
        if ("URL".equals(attributeName)) {
            element.setUrl(attributeValue);
        } else if ("fullscreen".equals(attributeName)) {
            element.setFullscreen(parseBool(attributeValue));
        } else {
            super.parseAttribute(element, attributeName, attributeValue, parent);
        }
    }
}
