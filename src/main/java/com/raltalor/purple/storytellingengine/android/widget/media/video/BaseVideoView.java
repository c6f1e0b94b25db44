/*
 * Abstract base for video views that hands the context and media controller to MediaPlayerView and
 * adds a visibility setter that does nothing by default.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.video;

import android.content.Context;

import com.raltalor.purple.storytellingengine.android.widget.media.MediaPlayerView;
import com.raltalor.purple.storytellingengine.android.widget.media.MediaWidget;
import com.raltalor.purple.storytellingengine.android.widget.media.MediaWidgetController;

public abstract class BaseVideoView extends MediaPlayerView {

    protected BaseVideoView(final Context context, final MediaWidgetController<? extends MediaWidget, ? extends MediaPlayerView> controller) {
        super(context, controller);
    }

    /**
     * The flag is ignored here, so subclasses can override this to react to visibility changes.
     */
    public void setVisible(boolean visible) {
        // do nothing
    }
}
