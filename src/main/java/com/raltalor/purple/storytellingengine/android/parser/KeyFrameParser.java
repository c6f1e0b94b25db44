/*
 * Builds a KeyframeTransform from a keyFrame element. Attributes set the key time and timing
 * function, while element children, handled in document order, set alpha from a value attribute, a
 * Frame from transform attributes, a pivot from x and y, or an interpolator produced by the parser
 * looked up under style. The private helpers read attributes straight from the child node instead
 * of going through the base attribute loop.
 */
package com.raltalor.purple.storytellingengine.android.parser;

import android.util.Pair;

import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.animation.Frame;
import com.raltalor.purple.storytellingengine.android.widget.animation.KeyframeTransform;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class KeyFrameParser extends WidgetParser<KeyframeTransform,BaseWidget> {

    public KeyFrameParser(ParserContext context) {
        super(context);
    }


    private float parseValue(Node node){
        String value = node.getAttributes().getNamedItem("value").getNodeValue();
        return  parseFloat(value);
    }


    /**
     * Reads both x and y as floats, so x="0.5" y="1" gives the pair (0.5, 1.0).
     */
    private Pair<Float,Float> parsePoint(Node node){
        String valueX = node.getAttributes().getNamedItem("x").getNodeValue();
        String valueY = node.getAttributes().getNamedItem("y").getNodeValue();
        return new Pair<>(parseFloat(valueX),parseFloat(valueY));
    }

    /**
     * Each transform attribute is optional, and an absent one leaves that field of the new Frame
     * as the Frame sets it by default.
     */
    private Frame parseTransform(Node node){
        NamedNodeMap attributes = node.getAttributes();
        Frame result = new Frame();

        Node x_rotation = attributes.getNamedItem("rotateX");
        if(x_rotation!=null) {
            result.setRotationX(parseFloat(x_rotation.getNodeValue()));
        }
        Node y_rotation = attributes.getNamedItem("rotateY");
        if(y_rotation!=null) {
            result.setRotationY(parseFloat(y_rotation.getNodeValue()));
        }
        // rotateZ is applied through setRotation rather than an axis-named setter.
        Node z_rotation = attributes.getNamedItem("rotateZ");
        if(z_rotation!=null) {
            result.setRotation(parseFloat(z_rotation.getNodeValue()));
        }
        Node x_scale = attributes.getNamedItem("scaleX");
        if(x_scale!=null) {
            result.setScaleX(parseFloat(x_scale.getNodeValue()));
        }
        Node y_scale = attributes.getNamedItem("scaleY");
        if(y_scale!=null) {
            result.setScaleY(parseFloat(y_scale.getNodeValue()));
        }
        // Translations go through parseInt, which parses a float and casts it, truncating toward
        // zero, so translateX="12.7" becomes 12 and "-3.9" becomes -3.
        Node x_translation = attributes.getNamedItem("translateX");
        if(x_translation!=null) {
            result.setTranslationX(parseInt(x_translation.getNodeValue()));
        }
        Node y_translation = attributes.getNamedItem("translateY");
        if(y_translation!=null) {
            result.setTranslationY(parseInt(y_translation.getNodeValue()));
        }
        return result;
    }

    @Override
    protected List<String> getTagNames() {
        return Collections.singletonList("keyFrame");
    }

    @Override
    protected void validate(BaseWidget parent, KeyframeTransform widget) {

    }

    @Override
    protected KeyframeTransform createWidget(Node node) {
        return new KeyframeTransform();
    }

    @Override
    protected void applyAttribute(KeyframeTransform widget, String property, String value, BaseWidget container) {
        // keyTime is parsed as a float, timingFunction is kept as a raw string, and other
        // attributes are ignored.
        if ("keyTime".equals(property)) {
            widget.setKeyTime(parseFloat(value));
        }else if ("timingFunction".equals(property)) {
            widget.setTimingFunction(value);

        }

    }

    @Override
    protected void parseChild(KeyframeTransform widget, String property, Node node, BaseWidget container) {
        if("alpha".equals(property)){
            widget.setAlpha(parseValue(node));
        }else if("transform".equals(property)){
            widget.setFrame(parseTransform(node));
        }else if("anchorPoint".equals(property) || "rotationCenter".equals(property)){
            Pair<Float,Float> point = parsePoint(node);
            widget.setPivotX(point.first);
            widget.setPivotY(point.second);
        }else if("style".equals(property)){
            // The keyframe itself is passed as the parent to the style parser, and whatever that
            // parser returns is set as the interpolator.
            WidgetParser<styles.Interpolator, KeyframeTransform> parser = parserLookup.getParser("style");
            styles.Interpolator style = parser.parse(node, widget);
            widget.setInterpolator(style);
        }
    }


}
