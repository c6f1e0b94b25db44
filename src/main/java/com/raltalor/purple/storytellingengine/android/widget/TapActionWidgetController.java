package com.raltalor.purple.storytellingengine.android.widget;

import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;

/**
 * A controller whose view triggers the actions of the widget's "tap" event when tapped.
 */
public abstract class TapActionWidgetController<W extends BaseWidget, V extends View> extends AbstractWidgetController<W, V> {

    protected TapActionWidgetController(StorytellingEngine engine, W widget,
                                        AbstractWidgetController<? extends BaseWidget, ? extends View> parent) {
        super(engine, widget, parent);
    }

    @Override
    protected void applyLayout(View theView, ViewGroup container) {
        super.applyLayout(theView, container);
        for (final WidgetEvent event : widget.getEvents()) {
            if ("tap".equals(event.getId())) {
                theView.setOnClickListener(v -> triggerActions(event));
            }
        }
    }

    /**
     * @return the story (page) the widget belongs to
     */
    protected Story getStory() {
        return new Story(engine);
    }

    /**
     * The page a widget belongs to; its content is the engine's stylesheet, which its texts are styled with.
     */
    public static final class Story {

        private final StorytellingEngine engine;

        Story(StorytellingEngine engine) {
            this.engine = engine;
        }

        public Content getContent() {
            return new Content(engine.getConfig().getCssFileName());
        }
    }

    /**
     * A content file of a story.
     */
    public static final class Content {

        private final String contentUrl;

        Content(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        public String getContentUrl() {
            return contentUrl;
        }
    }
}
