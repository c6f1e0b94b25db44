/*
 * Builds a KeyframeAnimationAction from a keyFrameAnimation element: the base parse creates the
 * action, passes each attribute to applyAttribute, then hands each element child to parseChild,
 * which delegates keyFrame children to the parser registered under that name and adds the results
 * in document order.
 */
package com.raltalor.purple.storytellingengine.android.parser;

import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.animation.KeyframeAnimationAction;
import com.raltalor.purple.storytellingengine.android.widget.animation.KeyframeTransform;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public class KeyFrameAnimationParser extends WidgetParser<KeyframeAnimationAction, BaseWidget> {

    public KeyFrameAnimationParser(ParserContext context) {
        super(context);
    }

    @Override
    protected List<String> getTagNames() {
        return Collections.singletonList("keyFrameAnimation");
    }

    @Override
    protected void validate(BaseWidget parent, KeyframeAnimationAction widget) {
    }

    @Override
    protected KeyframeAnimationAction createWidget(Node node) {
        return new KeyframeAnimationAction();
    }

    @Override
    protected void applyAttribute(KeyframeAnimationAction widget, String property, String value, BaseWidget container) {
        // Attributes matching no branch are ignored; duration must be numeric or
        // Double.parseDouble throws NumberFormatException.
        if ("duration".equals(property)) {
           widget.setDuration(parseDouble(value));
        } else if ("timingFunction".equals(property)) {
            widget.setTimingFunction(value);
        }else if ("loop".equals(property)) {
            // loop is stored as the raw string, unparsed.
            widget.setLoop(value);
        }
    }

    @Override
    protected void parseChild(KeyframeAnimationAction widget, String property, Node node, BaseWidget container) {
        if("keyFrame".equals(property)){
            WidgetParser<KeyframeTransform,BaseWidget> parser = parserLookup.getParser("keyFrame");
            KeyframeTransform keyframe = parser.parse(node,container);
            // parse returns null when the child's tag is not one the looked-up parser accepts;
            // such a result is skipped rather than added.
            if (keyframe!=null) {
                widget.addKeyframe(keyframe);
            }
        }
    }



}
