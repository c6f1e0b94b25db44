/*
 * Drives an audio widget: it builds an AudioPlayerView from the engine's context and turns
 * incoming AudioPlayerAction commands into play, pause and seek calls on that view. A command is
 * applied only when its media id equals this widget's id and the view exists; after that, the
 * action's listeners are notified.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.audio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.media.MediaWidgetController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioPlayerController extends MediaWidgetController<AudioMediaModel, AudioPlayerView> {

    private static final Logger logger = LoggerFactory.getLogger(AudioPlayerController.class);

    public AudioPlayerController(StorytellingEngine engine, AudioMediaModel widget, AbstractWidgetController<? extends BaseWidget, ? extends View> parent) {
        super(engine, widget, parent);
    }

    @Override
    protected AudioPlayerView createWidgetView(ViewGroup parent) {
        Context context = engine.getEnvironment().getContext();
        AudioPlayerView view = new AudioPlayerView(context, this);
        return view;
    }

    @Override
    public void onAction(BaseAction action) {
        if (action instanceof AudioPlayerAction) {
            AudioPlayerAction playerAction = (AudioPlayerAction) action;
            // Actions naming another media id are ignored, so each controller reacts only to
            // actions aimed at its own widget.
            if (widget.getId().equals(playerAction.getMediaId())) {
                // Before the view is created there is nothing to drive, so the action is dropped
                // without notifying listeners.
                if (view != null) {
                    // 1 plays, 2 pauses and rewinds to 0, 3 pauses, and 4 rewinds; any other value
                    // leaves the view untouched but still notifies listeners.
                    switch (playerAction.getCommand()) {
                        case 1: // play
                            view.onStartDelayElapsed();
                            break;
                        case 3: // pause
                            view.onPause();
                            break;
                        case 2: // pause and rewind
                            view.onPause();
                            view.seekTo(0);
                            break;
                        case 4: // rewind
                            view.seekTo(0);
                            break;
                    }
                    action.notifyListeners();
                }
            }
        }
    }

}
