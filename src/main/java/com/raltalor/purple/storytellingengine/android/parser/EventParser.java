/*
 * Turns an "event" element into a WidgetEvent. The "type" attribute becomes the event's id. Each
 * child element goes to whatever parser the shared lookup returns for its tag name, and each
 * non-null result is appended as an action. Validation then logs an error when no type was given.
 */
package com.raltalor.purple.storytellingengine.android.parser;

import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.WidgetEvent;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public class EventParser extends WidgetParser<WidgetEvent, BaseWidget> {


    public EventParser(ParserContext context) {
        super(context);
    }

    @Override
    protected List<String> getTagNames() {
        return Collections.singletonList("event");
    }

    @Override
    protected WidgetEvent createWidget(Node node) {
        return new WidgetEvent();
    }

    @Override
    protected void applyAttribute(WidgetEvent widget, String property, String value, BaseWidget container) {
        // Only "type" is read and every other attribute is ignored; the type is stored as the
        // widget id, which is what validate checks.
        if ("type".equals(property)) {
            widget.setId(value);
        }
    }

    @Override
    protected void parseChild(WidgetEvent widget, String property, Node node, BaseWidget container) {

        final String name = node.getNodeName();
        // An unregistered tag yields null and the child is skipped silently, as is a null parse
        // result, so an event can end up with no actions; the result is cast to BaseAction, so
        // child tags are expected to map to action parsers.
        WidgetParser parser = parserLookup.getParser(name);
        if (parser != null) {
            BaseAction action = (BaseAction) parser.parse(node, container);
            if (action != null) {
                widget.addAction(action);
            }
        }

    }

    @Override
    protected void validate(BaseWidget parent, WidgetEvent widget) {
        // The message names the parent's id because the event itself has no id to report.
        if (TextUtils.isEmpty(widget.getId())) {
            log.add(StorytellingLog.LogMessage.builder(EventParser.class.getSimpleName())
                    .level(StorytellingLog.LogMessage.LogLevel.ERROR)
                    .message("event node for widget %s has no type", parent.getId())
                    .build());
        }
    }


}
