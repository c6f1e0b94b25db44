package com.raltalor.purple.storytellingengine.android.widget.stage;

import android.content.Context;

import com.raltalor.purple.storytellingengine.android.widget.WidgetContainerView;

/**
 * The view of a stage; holds the scene views.
 */
public class StageView extends WidgetContainerView {

    public StageView(Context context, StageController controller) {
        super(context, controller);
    }
}
