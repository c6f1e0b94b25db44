/*
 * Builds a styles.Interpolator from a "style" element. createWidget returns a fresh instance,
 * applyAttribute copies background, border and padding attributes onto it, and applyChild passes
 * any "shadow" child element to applyShadow, which reads that child's own attributes. Border and
 * padding values go through parseInt, shadow numbers through parseFloat, and colors are stored as
 * the raw strings. validate adds no checks, and none of the overrides reads the host widget
 * argument.
 */
package com.raltalor.purple.storytellingengine.android.parser;

import com.raltalor.purple.storytellingengine.android.BaseEngineHost;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ShadowStyleParser extends WidgetParser<styles.Interpolator, BaseEngineHost> {
    private static final Logger logger = LoggerFactory.getLogger(ShadowStyleParser.class);

    public ShadowStyleParser(ParserContext parserContext) {
        super(parserContext);
    }

    /**
     * Reads every attribute of the shadow element itself and does its own dispatch by name,
     * because these attributes belong to the child node and never pass through applyAttribute.
     * NamedNodeMap order is not guaranteed to follow document order, but each name sets a
     * different property, so the order does not change the result. Names it does not recognise are
     * skipped.
     */
    private void applyShadow(styles.Interpolator interpolator, Node node) {
        NamedNodeMap attributes = node.getAttributes();
        int attributesLength = attributes.getLength();

        for (int i = 0; i < attributesLength; i++) {
            Node attributeNode = attributes.item(i);
            String nodeName = attributeNode.getNodeName();
            String nodeValue = attributeNode.getNodeValue();

            if ("shadowEnabled".equals(nodeName)) {
                boolean shadowEnabled = parseBool(nodeValue);
                interpolator.setShadowEnabled(shadowEnabled);
            } else if ("shadowColor".equals(nodeName)) {
                // The color string is stored as written, without any parsing here.
                interpolator.setShadowColor(nodeValue);
            } else if ("shadowOffsetX".equals(nodeName)) {
                // Offsets, opacity and radius are parsed as floats, so fractional values such as
                // shadowOpacity="0.5" are kept, unlike the whole-number border and padding values
                // in applyAttribute.
                float shadowOffsetX = parseFloat(nodeValue);
                interpolator.setShadowOffsetX(shadowOffsetX);
            } else if ("shadowOffsetY".equals(nodeName)) {
                float shadowOffsetY = parseFloat(nodeValue);
                interpolator.setShadowOffsetY(shadowOffsetY);
            } else if ("shadowOpacity".equals(nodeName)) {
                float shadowOpacity = parseFloat(nodeValue);
                interpolator.setShadowOpacity(shadowOpacity);
            } else if ("shadowRadius".equals(nodeName)) {
                float shadowRadius = parseFloat(nodeValue);
                interpolator.setShadowRadius(shadowRadius);
            }
        }
    }

    @Override
    protected List<String> getTagNames() {
        // Only elements named "style" reach this parser, and the single-element list cannot be
        // modified.
        return Collections.singletonList("style");
    }

    @Override
    protected styles.Interpolator createWidget(Node node) {
        return new styles.Interpolator();
    }

    @Override
    protected void applyAttribute(styles.Interpolator style, String name, String value, BaseEngineHost hostWidget) {
        // Attributes of the style element arrive here one at a time. A name that matches no branch
        // is dropped without a log entry, and matching is case-sensitive, so "BackgroundColor"
        // would be ignored.
        if ("backgroundColor".equals(name)) {
            style.setBackgroundColor(value);
        } else if ("borderColor".equals(name)) {
            style.setBorderColor(value);
        } else if ("borderRadius".equals(name)) {
            // Border and padding values go through parseInt, so they are whole numbers, for
            // example borderRadius="4".
            style.setBorderRadius(parseInt(value));
        } else if ("borderWidth".equals(name)) {
            style.setBorderWidth(parseInt(value));
        } else if ("paddingTop".equals(name)) {
            style.setPaddingTop(parseInt(value));
        } else if ("paddingRight".equals(name)) {
            style.setPaddingRight(parseInt(value));
        } else if ("paddingBottom".equals(name)) {
            style.setPaddingBottom(parseInt(value));
        } else if ("paddingLeft".equals(name)) {
            style.setPaddingLeft(parseInt(value));
        }
    }

    @Override
    protected void applyChild(styles.Interpolator style, String tagName, Node node, BaseEngineHost hostWidget) {
        // Only a "shadow" child is applied, and every other child tag is ignored.
        if ("shadow".equals(tagName)) {
            applyShadow(style, node);
        }
    }

    /**
     * Any set of attributes, including none, is accepted.
     */
    @Override
    protected void validate(BaseEngineHost widget, styles.Interpolator style) {
    }
}
