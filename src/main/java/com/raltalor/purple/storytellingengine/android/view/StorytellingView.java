package com.raltalor.purple.storytellingengine.android.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;

/**
 * Root view of an engine; holds the root stage view.
 */
public class StorytellingView extends FrameLayout {

    private final StorytellingEngine engine;

    public StorytellingView(Context context, StorytellingEngine engine) {
        super(context);
        this.engine = engine;
    }

    public StorytellingEngine getEngine() {
        return engine;
    }
}
