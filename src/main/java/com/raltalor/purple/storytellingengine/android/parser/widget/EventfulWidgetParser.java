/*
 * Turns the "activate" and "deactivate" children of an action widget's element into lists of
 * actions and hands them to the widget as its selected and unselected actions. Any other child tag
 * goes to the parent parser. Each action element's tag name picks a parser from the inherited
 * parserLookup, which builds the action for this widget.
 */
package com.raltalor.purple.storytellingengine.android.parser.widget;

import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.parser.WidgetParser;
import com.raltalor.purple.storytellingengine.android.widget.ActionWidget;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract base parser for all eventful widgets.
 *
 * @param <W> the widget that is being parsed
 */
public abstract class EventfulWidgetParser<W extends ActionWidget> extends STWidgetParser<W> {

    protected EventfulWidgetParser(ParserContext context) {
        super(context);
    }

    /**
     * Only element nodes count, so text and comment nodes are skipped. Tags with no registered
     * parser, and parsers that return null, are dropped without error, so the result may be
     * shorter than the node count or empty.
     */
    private List<BaseAction> parseActions(NodeList actionNodes, W widget) {
        int count = actionNodes.getLength();
        // The node count is only an upper bound on the list size.
        List<BaseAction> actions = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            Node actionNode = actionNodes.item(index);
            if (actionNode.getNodeType() == Node.ELEMENT_NODE) {
                String actionTag = actionNode.getNodeName();
                WidgetParser<BaseAction, ? super W> parser = parserLookup.get(actionTag);
                if (parser != null) {
                    BaseAction action = parser.parse(actionNode, widget);
                    if (action != null) {
                        actions.add(action);
                    }
                }
            }
        }
        return actions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void parseChild(W element, String tagName, Node childNode, BaseWidget parent) {
        if ("activate".equals(tagName)) {
            NodeList actionNodes = childNode.getChildNodes();
            List<BaseAction> parsedActions = parseActions(actionNodes, element);
            // An activate element with no usable action children still passes an empty list.
            element.setSelectedActions(parsedActions);
        } else if ("deactivate".equals(tagName)) {
            NodeList actionNodes = childNode.getChildNodes();
            List<BaseAction> parsedActions = parseActions(actionNodes, element);
            element.setUnselectedActions(parsedActions);
        } else {
            // Children other than the two action tags are left to the base widget parsing.
            super.parseChild(element, tagName, childNode, parent);
        }
    }
}
