/*
 * Picks a controller class for a widget model by its runtime type, builds it with the engine and
 * the parent controller, and registers it with the engine before returning it. createController
 * and create give the same result, since create only forwards.
 */
package com.raltalor.purple.storytellingengine.android;

import android.view.View;

import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.image.ImageController;
import com.raltalor.purple.storytellingengine.android.widget.media.audio.AudioMediaModel;
import com.raltalor.purple.storytellingengine.android.widget.media.audio.AudioPlayerController;
import com.raltalor.purple.storytellingengine.android.widget.media.video.VideoModel;
import com.raltalor.purple.storytellingengine.android.widget.media.video.VideoWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.popup.PopupController;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;
import com.raltalor.purple.storytellingengine.android.widget.webview.StorytellingWebViewController;
import com.raltalor.purple.storytellingengine.android.widget.webview.WebViewWidget;

import image.ImageWidget;
import popups.PopupModel;

import scene.Scene;
import scene.SceneController;
import stage.Stage;
import text.widget.ParentWidget;
import text.widget.TextWidgetController;

/**
 * Makes the controller for a widget model; null for a model without controller.
 */
public class WidgetControllerFactory {

    public AbstractWidgetController<? extends BaseWidget, ? extends View> createController(
            StorytellingEngine engine, BaseWidget widget,
            AbstractWidgetController<? extends BaseWidget, ? extends View> parent) {
        final AbstractWidgetController<? extends BaseWidget, ? extends View> controller;
        // Checks run in order and the first match wins, so a model that passes more than one
        // instanceof test gets the controller of the earliest; a new widget type that extends a
        // listed model must be checked above its parent type to get its own controller.
        if (widget instanceof Stage) {
            controller = new StageController(engine, (Stage) widget, parent);
        } else if (widget instanceof Scene) {
            controller = new SceneController(engine, (Scene) widget, parent);
        } else if (widget instanceof AudioMediaModel) {
            controller = new AudioPlayerController(engine, (AudioMediaModel) widget, parent);
        } else if (widget instanceof VideoModel) {
            controller = new VideoWidgetController(engine, (VideoModel) widget, parent);
        } else if (widget instanceof PopupModel) {
            controller = new PopupController(engine, (PopupModel) widget, parent);
        } else if (widget instanceof ImageWidget) {
            controller = new ImageController(engine, (ImageWidget) widget, parent);
        } else if (widget instanceof ParentWidget) {
            controller = new TextWidgetController(engine, (ParentWidget) widget, parent);
        } else if (widget instanceof WebViewWidget) {
            controller = new StorytellingWebViewController(engine, (WebViewWidget) widget, parent);
        } else {
            // Models of no listed type, and null, end here: nothing is created or registered.
            controller = null;
        }
        // Registering in one place means every controller this method returns is already known to
        // the engine, and a null result leaves the engine untouched.
        if (controller != null) {
            engine.registerWidgetController(controller);
        }
        return controller;
    }

    /**
     * Alias of createController with the same arguments and result.
     */
    public AbstractWidgetController<? extends BaseWidget, ? extends View> create(
            StorytellingEngine engine, BaseWidget widget,
            AbstractWidgetController<? extends BaseWidget, ? extends View> parent) {
        return createController(engine, widget, parent);
    }
}
