package com.raltalor.purple.storytellingengine.android.parser;

import com.raltalor.purple.storytellingengine.android.BaseEngineHost;
import com.raltalor.purple.storytellingengine.android.StorytellingLog;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract super class for all parsers.
 * All parser implementation have to extend from this class.
 * Each implementation parses one xml node tag and its attributes and sub nodes.
 */
public abstract class WidgetParser<W extends BaseEngineHost, P> {

    /**
     * Defines all possible parser tags.
     *
     * @return possible tag names
     */
    protected abstract List<String> getTagNames();

    /**
     * Validates the parsed widget.
     *
     * @param parent the parent of the widget
     * @param widget the widget that is currently parsed
     */
    protected void validate(P parent, W widget) {
        finishParse(parent, widget);
    }

    protected void finishParse(P parent, W widget) {
    }

    /**
     * Creates a widget instance suitable for the concrete type.
     *
     * @param node the one xml node that is parsed
     * @return an instance
     */
    protected W createWidget(Node node) {
        return createElement(node);
    }

    protected W createElement(Node node) {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Applies a single property value to a widget.
     *
     * @param widget    the parsed widget
     * @param property  the widget property
     * @param value     the property value
     * @param container the container of the widget (parent or previous widget)
     */
    protected void applyAttribute(W widget, String property, String value, P container) {
        parseAttribute(widget, property, value, container);
    }

    protected void parseAttribute(W widget, String property, String value, P container) {
    }

    /**
     * Parses one (sub) node of another parent widget.
     *
     * @param widget    the parsed widget instance
     * @param property  the parsed property
     * @param node      the node to be parse
     * @param container the container of the widget
     */
    protected void parseChild(W widget, String property, Node node, P container) {
        applyChild(widget, property, node, container);
    }

    protected void applyChild(W widget, String property, Node node, P container) {
    }

    protected final ParserContext context;
    protected final ParserLookup parserLookup;
    protected final StorytellingLog log;
    protected final StorytellingLog storytellingLog;
    protected final StorytellingLog actionLogger;
    protected final ParserContext widgetIds;
    protected final boolean verbose;
    private static final Logger logger = LoggerFactory.getLogger(WidgetParser.class);

    protected WidgetParser(ParserContext context) {
        this.context = context;
        parserLookup = context.getLookup();
        log = context.getConfig().getLog();
        storytellingLog = log;
        actionLogger = log;
        widgetIds = context;
        verbose = context.getConfig().getEngineConfig().isVerbose();
    }

    protected static boolean parseBool(String value) {
        return Boolean.parseBoolean(value);
    }

    protected static double parseDouble(String value) {
        return Double.parseDouble(value);
    }

    protected static float parseFloat(String value) {
        return Float.parseFloat(value);
    }

    protected static int parseInt(String value) {
        return (int) Float.parseFloat(value);
    }

    /**
     * Parses one Xml node.
     *
     * @param node              the node to be parsed
     * @param associatedElement optional associated parent element
     * @return the parsed widget
     */
    public W parse(Node node, P associatedElement) {
        final String name = node.getNodeName();
        W widget = null;
        if (getTagNames().contains(name)) {
            widget = createWidget(node);
            parseAttributes(node, widget, associatedElement);
            parseChildren(node, widget, associatedElement);
            validate(associatedElement, widget);
        } else {
            logger.warn("Cannot parse node: unknown node type {}", name);
        }
        return widget;
    }

    /**
     * Parses all attributes of a given node.
     *
     * @param node      the node to be parsed
     * @param widget    the target widget instance
     * @param container the parent container respectively previous sibling of
     *                  the node
     */
    protected void parseAttributes(Node node, W widget, P container) {
        // Parse the node attributes.
        NamedNodeMap attributesMap = node.getAttributes();
        if (attributesMap != null) {
            for (int i = 0, length = attributesMap.getLength(); i < length; i++) {
                Node attribute = attributesMap.item(i);
                String name = attribute.getNodeName();
                String value = attribute.getNodeValue();
                applyAttribute(widget, name, value, container);
            }
        }
    }

    /**
     * Iterates over all relevant children and invokes the respective
     * sub-parsers.
     *
     * @param node      the root node whose children are to be parsed
     * @param widget    the target widget instance
     * @param container the parent container respectively previous sibling of
     *                  the node
     */
    protected void parseChildren(Node node, W widget, P container) {
        // Loop through child nodes.
        NodeList childNodes = node.getChildNodes();
        int numChildNodes = childNodes.getLength();
        for (int i = 0; i < numChildNodes; ++i) {
            Node childNode = childNodes.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = childNode.getNodeName();
                parseChild(widget, nodeName, childNode, container);
            }
        }
    }

}
