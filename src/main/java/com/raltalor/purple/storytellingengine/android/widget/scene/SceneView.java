package com.raltalor.purple.storytellingengine.android.widget.scene;

import android.content.Context;

import com.raltalor.purple.storytellingengine.android.widget.WidgetContainerView;

import scene.SceneController;

/**
 * The view of a scene; holds the widget views.
 */
public class SceneView extends WidgetContainerView {

    public SceneView(Context context, SceneController controller) {
        super(context, controller);
    }
}
