/*
 * Turns a "custom" XML element into a widget by looking up a factory registered under the
 * element's type-identifier attribute. The factory creates the widget, and then its configure
 * method is called for every element child of each custom-configuration child, in document order.
 * Factories must be registered before parse is called. A wrong element name, a missing attribute
 * or an unknown identifier yields null.
 */
package com.raltalor.purple.storytellingengine.android;

import com.raltalor.purple.storytellingengine.android.widget.STWidget;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CustomWidgetParser {

    public interface WidgetFactory {
        void configure(STWidget widget, Node node);

        STWidget create();
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomWidgetParser.class);

    /**
     * Keyed by type identifier; registering the same identifier again replaces the earlier
     * factory.
     */
    private final Map<String, WidgetFactory> factories = new HashMap<>();

    public void registerFactory(String typeIdentifier, WidgetFactory factory) {
        factories.put(typeIdentifier, factory);
    }

    public STWidget parse(Node node) {
        final String nodeName = node.getNodeName();
        if (!"custom".equals(nodeName)) {
            LOGGER.warn("Cannot handle elements other than 'custom': {}", nodeName);
            return null;
        }
        final Node typeAttribute = node.getAttributes().getNamedItem("type-identifier");
        if (typeAttribute != null) {
            final WidgetFactory factory = factories.get(typeAttribute.getNodeValue());
            if (factory != null) {
                final STWidget widget = factory.create();
                // A null widget from create skips configuration, so parse returns null.
                if (widget != null) {
                    final NodeList customConfigurationNodes = node.getChildNodes();
                    for (int i = 0, n = customConfigurationNodes.getLength(); i < n; i++) {
                        final Node customConfigurationNode = customConfigurationNodes.item(i);
                        if ("custom-configuration".equals(customConfigurationNode.getNodeName())) {
                            final NodeList childNodes = customConfigurationNode.getChildNodes();
                            for (int j = 0, m = childNodes.getLength(); j < m; j++) {
                                final Node childNode = childNodes.item(j);
                                // Only element nodes are passed on, so text, whitespace and
                                // comments are ignored; two element children mean two configure
                                // calls.
                                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                                    factory.configure(widget, childNode);
                                }
                            }
                        }
                    }
                }
                return widget;
            }
        }
        return null;
    }
}
