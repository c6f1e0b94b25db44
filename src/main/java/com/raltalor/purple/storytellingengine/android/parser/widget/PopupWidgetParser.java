/*
 * Builds a PopupModel from a popup node, letting the inherited container parsing read its
 * attributes and children and then adjusting the result. Five popup-only attributes are handled
 * here and the rest fall through to the superclass. Each parsed popup gets a fixed view position;
 * unless fullscreen mode is off its direct children lose their rotation; and in fill-to-width mode
 * its first child is made into, or wrapped in, a Stage that scrolls in both directions.
 */
package com.raltalor.purple.storytellingengine.android.parser.widget;

import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.popup.FullscreenMode;
import com.raltalor.purple.storytellingengine.android.widget.stage.ScrollingOptions;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.SwitchTransition;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

import popups.PopupModel;
import scene.Scene;
import stage.Stage;

/**
 * Parses popups from annotation.
 */
public class PopupWidgetParser extends ContainerWidgetParser<PopupModel> {

    public PopupWidgetParser(ParserContext context) {
        super(context);
    }

    @Override
    protected List<String> getTagNames() {
        return Collections.singletonList("popup");
    }

    @Override
    protected PopupModel createElement(Node node) {
        return new PopupModel();
    }

    @Override
    public PopupModel parse(Node node, BaseWidget parent) {
        // super.parse reads all attributes and children first, so the fixed view position set next
        // overrides any viewPosition attribute, and the fullscreen mode is already known.
        PopupModel popup = super.parse(node, parent);

        // fixed view position for popups
        popup.setViewPosition(1000);

        FullscreenMode fullscreenMode = popup.getFullscreenMode();

        if (fullscreenMode != FullscreenMode.OFF) {
            // in fullscreen mode, remove the rotations from all children
            List<STWidget> widgets = popup.getWidgets();
            int count = widgets.size();
            // Only direct children are reset; widgets nested inside them keep their rotation.
            for (int i = 0; i < count; i++) {
                STWidget widget = widgets.get(i);
                widget.setRotation(0);
            }
        }

        List<STWidget> widgets = popup.getWidgets();
        // Nothing happens in this mode for a popup with no children; otherwise the first child
        // decides whether wrapping is needed.
        if (fullscreenMode == FullscreenMode.FILL_TO_WIDTH && !widgets.isEmpty()) {
            BaseWidget scrollContainerWidget = widgets.get(0);

            // A first child that is already a Stage is used as is; anything else is wrapped in a
            // new Stage holding a new Scene, sized from that child.
            if (!(scrollContainerWidget instanceof Stage)) {
                // put into a stage with a transition if it's a scene or something else than a stage
                Stage scrollContainerStage = new Stage();
                Scene scrollContainerScene = new Scene();
                scrollContainerStage.setScene(scrollContainerScene);
                scrollContainerStage.setParent(popup);
                // Ids derive from the popup's id, so id p1 yields p1_popup_wrapper_stage and
                // p1_popup_wrapper_scene; a null id yields null_popup_wrapper_stage through string
                // concatenation.
                scrollContainerStage.setId(popup.getId() + "_popup_wrapper_stage");

                scrollContainerStage.setWidth(scrollContainerWidget.getWidth());
                scrollContainerStage.setContentWidth(scrollContainerWidget.getContentWidth());
                scrollContainerStage.setHeight(scrollContainerWidget.getHeight());
                scrollContainerStage.setContentHeight(scrollContainerWidget.getContentHeight());

                SwitchTransition scrollContainerStageTransition = new SwitchTransition();
                scrollContainerStage.setTransition(scrollContainerStageTransition);

                // move to scrollable stage
                scrollContainerScene.setWidgets(widgets);
                scrollContainerScene.setParent(scrollContainerStage);
                scrollContainerScene.setId(popup.getId() + "_popup_wrapper_scene");

                // make scrollable stage the only child of the popup
                scrollContainerWidget.setX(0);
                scrollContainerWidget.setY(0);
                // The scene receives the whole child list, but only the first child is moved to
                // 0,0 and reparented here.
                scrollContainerWidget.setParent(scrollContainerScene);

                // The popup's child list becomes an immutable one-element list holding the wrapper
                // stage.
                popup.setWidgets(Collections.singletonList(scrollContainerStage));

                scrollContainerWidget = scrollContainerStage;
            }

            Stage scrollContainer = (Stage) scrollContainerWidget;
            ScrollingOptions scrollingOptions = scrollContainer.getScrollingOptions();
            // Existing paging, bouncing and sticky flags are kept and only the direction is forced
            // to X_Y; without prior options all three are false.
            if (scrollingOptions != null) {
                scrollContainer.setScrollingOptions(new ScrollingOptions(
                        ScrollingOptions.ScrollingDirection.X_Y,
                        scrollingOptions.isPaging(),
                        scrollingOptions.isBouncing(),
                        scrollingOptions.isSticky()));
            } else {
                scrollContainer.setScrollingOptions(new ScrollingOptions(
                        ScrollingOptions.ScrollingDirection.X_Y, false, false, false));
            }
        }

        return popup;
    }

    @Override
    protected void parseAttribute(PopupModel element, String attributeName, String attributeValue, BaseWidget parent) {
        // Popup-only attributes are matched first; every other name goes to the superclass.
        if ("fadeInDuration".equals(attributeName)) {
            element.setFadeInDuration(parseFloat(attributeValue));
        } else if ("fadeOutDuration".equals(attributeName)) {
            element.setFadeOutDuration(parseFloat(attributeValue));
        } else if ("backgroundColor".equals(attributeName)) {
            element.setBackgroundColor(attributeValue);
        } else if ("enableStageInteraction".equals(attributeName)) {
            element.setEnableStageInteraction(parseBool(attributeValue));
        } else if ("fullscreenMode".equals(attributeName)) {
            element.setFullscreenMode(FullscreenMode.parse(attributeValue));
        } else {
            super.parseAttribute(element, attributeName, attributeValue, parent);
        }
    }
}
