/*
 * Builds a Marker from a "marker" element: the marker's own "name" attribute names it, and a child
 * delivered under the "event" property becomes an STMarkerEvent. That event's type comes from its
 * own "name" attribute and its actions from its element children, each parsed through the shared
 * parser lookup. The event element's attributes and children are walked directly here rather than
 * through applyAttribute and parseChild. Validation logs an error when the marker has no name.
 */
package com.raltalor.purple.storytellingengine.android.parser;

import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.text.Marker;
import com.raltalor.purple.storytellingengine.android.widget.text.STMarkerEvent;
import text.widget.ParentWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Marker Parser.
 */
public class MarkerParser extends WidgetParser<Marker, ParentWidget> {

    public MarkerParser(ParserContext context) {
        super(context);
    }

    /**
     * The type is applied from the attributes first, then the actions are parsed from the child
     * nodes and set as one list, replacing any actions the event held before.
     */
    private STMarkerEvent parseEvent(Node node, ParentWidget container) {
        STMarkerEvent stMarkerEvent;
        stMarkerEvent = new STMarkerEvent();
        applyAttributes(stMarkerEvent, node);
        NodeList actionNodes = node.getChildNodes();
        List<BaseAction> actions = parseActions(actionNodes, container);
        stMarkerEvent.setActions(actions);
        return stMarkerEvent;
    }

    /**
     * Only element nodes count, so whitespace text and comments between actions are skipped; the
     * list is sized to the raw child count, e.g. five children with two elements gives capacity
     * five but at most two actions, and unregistered tags or null results are dropped.
     */
    private List<BaseAction> parseActions(NodeList actionNodes, ParentWidget container) {
        int length = actionNodes.getLength();
        List<BaseAction> actions = new ArrayList<BaseAction>(length);
        for (int i = 0; i < length; i++) {
            Node actionNode = actionNodes.item(i);
            if (actionNode.getNodeType() == Node.ELEMENT_NODE) {
                String actionNodeName = actionNode.getNodeName();
                WidgetParser<BaseAction, ParentWidget> parser = parserLookup.getParser(actionNodeName);
                if (parser != null) {
                    BaseAction action = parser.parse(actionNode, container);
                    if (action != null) {
                        actions.add(action);
                    }
                }
            }
        }
        return actions;
    }

    /**
     * Only "name" is read; if it is absent, setType is never called on the event.
     */
    private void applyAttributes(STMarkerEvent stMarkerEvent, Node eventNode) {
        NamedNodeMap attributes = eventNode.getAttributes();
        int attributesLength = attributes.getLength();
        for (int i = 0; i < attributesLength; i++) {
            Node attributeNode = attributes.item(i);
            String attributeName = attributeNode.getNodeName();
            String attributeValue = attributeNode.getNodeValue();
            if ("name".equals(attributeName)) {
                stMarkerEvent.setType(STMarkerEvent.MarkerEventType.fromValue(attributeValue));
            }
        }
    }

    @Override
    protected List<String> getTagNames() {
        return Collections.singletonList("marker");
    }

    @Override
    protected Marker createWidget(Node node) {
        return new Marker();
    }

    @Override
    protected void applyAttribute(Marker widget, String property, String value, ParentWidget container) {
        // The marker's name uses the same attribute name as the event's type, but is read from the
        // marker element itself.
        if ("name".equals(property)) {
            widget.setName(value);
        }
    }

    @Override
    protected void parseChild(Marker widget, String property, Node node, ParentWidget container) {
        if ("event".equals(property)) {
            // Each "event" child replaces any event set before, so when several are present only
            // the last one is kept.
            widget.setEvent(parseEvent(node, container));
        }
    }

    @Override
    protected void validate(ParentWidget parent, Marker widget) {
        // The error names the parent's id, since the marker itself has no usable name.
        if (TextUtils.isEmpty(widget.getName())) {
            log.add(StorytellingLog.LogMessage.builder(MarkerParser.class.getSimpleName())
                    .level(StorytellingLog.LogMessage.LogLevel.ERROR)
                    .message("marker for widget %s has no valid name", parent.getId())
                    .build());
        }
    }

}
