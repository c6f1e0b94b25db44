/*
 * Turns the XML attributes and child nodes shared by all widgets into setter calls on a BaseWidget
 * subclass, as overrides of WidgetParser's per-attribute, per-child and finishing steps. Attribute
 * values arrive as strings, so the static helpers convert them before each setter. Unknown
 * attributes are dropped, with a warning only in verbose mode. Child nodes named event or style go
 * to whichever parser the shared lookup holds for that name. Ids are checked against the inherited
 * id registry as they are read, and a widget left without an id is reported at the end; both
 * problems become action-log entries rather than stopping the parse.
 */
package com.raltalor.purple.storytellingengine.android.parser.widget;

import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.parser.WidgetParser;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.LayoutMode;
import com.raltalor.purple.storytellingengine.android.widget.WidgetEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

import styles.Interpolator;

/**
 * Abstract base parser for all widgets.
 *
 * @param <W> the widget that is being parsed
 */
public abstract class BaseWidgetParser<W extends BaseWidget> extends WidgetParser<W, BaseWidget> {

    private static final Logger logger = LoggerFactory.getLogger(BaseWidgetParser.class);

    protected BaseWidgetParser(ParserContext context) {
        super(context);
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case; any other text, null
     * included, gives false instead of failing.
     */
    protected static boolean parseBool(String value) {
        return Boolean.parseBoolean(value);
    }

    protected static float parseFloat(String value) {
        return Float.parseFloat(value);
    }

    /**
     * Parses as a float and truncates toward zero, so "12.7" gives 12 and "-3.9" gives -3; values
     * past the int range clamp to Integer.MAX_VALUE or MIN_VALUE, and non-numeric text throws
     * NumberFormatException.
     */
    protected static int parseInt(String value) {
        return (int) Float.parseFloat(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void parseAttribute(W element, String attributeName, String attributeValue, BaseWidget parent) {
        if ("id".equals(attributeName)) {
            // A duplicate id is only logged as an error: the parse goes on, the registry keeps its
            // single entry, and the widget still receives the id below.
            if (widgetIds.getIds().contains(attributeValue)) {
                StorytellingLog.LogMessage message = StorytellingLog.LogMessage.builder(BaseWidgetParser.class.getSimpleName())
                        .level(StorytellingLog.LogMessage.LogLevel.ERROR)
                        .message("Duplicate widget id found: %s", attributeValue)
                        .build();
                actionLogger.add(message);
            } else {
                widgetIds.add(attributeValue);
            }
            element.setId(attributeValue);
        } else if ("alias".equals(attributeName)) {
            element.setAlias(attributeValue);
        } else if ("x".equals(attributeName)) {
            element.setX(parseInt(attributeValue));
        } else if ("y".equals(attributeName)) {
            element.setY(parseInt(attributeValue));
        } else if ("z".equals(attributeName)) {
            element.setZ(parseInt(attributeValue));
        } else if ("viewPosition".equals(attributeName)) {
            element.setViewPosition(parseInt(attributeValue));
        } else if ("name".equals(attributeName)) {
            element.setName(attributeValue);
        } else if ("width".equals(attributeName)) {
            element.setWidth(parseInt(attributeValue));
        } else if ("height".equals(attributeName)) {
            element.setHeight(parseInt(attributeValue));
        } else if ("contentsWidth".equals(attributeName)) {
            element.setContentWidth(parseInt(attributeValue));
        } else if ("contentsHeight".equals(attributeName)) {
            element.setContentHeight(parseInt(attributeValue));
        } else if ("layoutMode".equals(attributeName)) {
            element.setLayoutMode(LayoutMode.parse(attributeValue));
        } else if ("rotationX".equals(attributeName)) {
            // rotationX and rotationY set the anchor, rotationZ sets the rotation and the
            // rotationCenter pair sets the pivot; all are floats, unlike the integer geometry
            // above.
            element.setAnchorX(parseFloat(attributeValue));
        } else if ("rotationY".equals(attributeName)) {
            element.setAnchorY(parseFloat(attributeValue));
        } else if ("rotationZ".equals(attributeName)) {
            element.setRotation(parseFloat(attributeValue));
        } else if ("rotationCenterX".equals(attributeName)) {
            element.setPivotX(parseFloat(attributeValue));
        } else if ("rotationCenterY".equals(attributeName)) {
            element.setPivotY(parseFloat(attributeValue));
        } else if ("alpha".equals(attributeName)) {
            element.setOpacity(parseFloat(attributeValue));
        } else if (verbose) {
            logger.warn("Unknown element attribute for {}: {}", element, attributeName);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void parseChild(W element, String tagName, Node childNode, BaseWidget parent) {
        String nodeName = childNode.getNodeName();

        if ("event".equals(nodeName)) {
            // The parser is found by the child's node name; if none is registered the child is
            // skipped, and a null result adds no event.
            WidgetParser<? extends WidgetEvent, ? super W> gestureParser = parserLookup.get(nodeName);
            if (gestureParser != null) {
                WidgetEvent event = gestureParser.parse(childNode, element);
                if (event != null) {
                    element.addEvent(event);
                }
            }
        } else if ("style".equals(nodeName)) {
            WidgetParser<? extends Interpolator, ? super W> animationParser = parserLookup.get(nodeName);
            if (animationParser != null) {
                // Unlike the event branch, the result is passed to setAnimation with no null
                // check.
                Interpolator interpolator = animationParser.parse(childNode, element);
                element.setAnimation(interpolator);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void finishParse(BaseWidget parent, W widget) {
        // TextUtils.isEmpty treats both null and "" as missing. The message names the widget type
        // and the parent's id, or "<no-id>" when there is no parent.
        if (TextUtils.isEmpty(widget.getId())) {
            String parentId = parent != null ? parent.getId() : "<no-id>";
            StorytellingLog.LogMessage logMessage = StorytellingLog.LogMessage.builder(BaseWidgetParser.class.getSimpleName())
                    .level(StorytellingLog.LogMessage.LogLevel.ERROR)
                    .message("'%s' has no valid id for widget '%s'", widget.getType(), parentId)
                    .build();
            actionLogger.add(logMessage);
        }
    }
}
