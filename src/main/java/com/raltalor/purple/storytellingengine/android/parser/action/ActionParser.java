/*
 * Shared base for this package's action parsers. It fixes the host type to STWidget and gives
 * applyChild and applyAttribute empty bodies, so child elements and any attribute a subclass does
 * not match are dropped. Subclasses handle the attribute names they know and pass the rest to
 * super.
 */
package com.raltalor.purple.storytellingengine.android.parser.action;

import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.parser.WidgetParser;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

import org.w3c.dom.Node;

abstract class ActionParser<W extends BaseAction> extends WidgetParser<W, STWidget> {

    protected ActionParser(ParserContext parserContext) {
        super(parserContext);
    }

    @Override
    protected void applyChild(W widget, String tagName, Node node, STWidget hostWidget) {
    }

    @Override
    protected void applyAttribute(W widget, String name, String value, STWidget hostWidget) {
    }

}
