/*
 * Maps the "closeAllPopups" element to a new popups.ClosePopupsAction. The tag carries no
 * settings: the inherited empty applyAttribute and applyChild drop any attributes or children, and
 * validate accepts every instance.
 */
package com.raltalor.purple.storytellingengine.android.parser.action;

import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public class CloseAllPopupsActionParser extends ActionParser<popups.ClosePopupsAction> {

    public CloseAllPopupsActionParser(ParserContext parserContext) {
        super(parserContext);
    }

    @Override
    protected List<String> getTagNames() {
        return Collections.singletonList("closeAllPopups");
    }

    @Override
    protected popups.ClosePopupsAction createWidget(Node node) {
        return new popups.ClosePopupsAction();
    }

    @Override
    protected void validate(STWidget widget, popups.ClosePopupsAction action) {
    }
}
