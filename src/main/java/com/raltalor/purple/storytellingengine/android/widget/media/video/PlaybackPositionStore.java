package com.raltalor.purple.storytellingengine.android.widget.media.video;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The playback positions of the videos of the process, by media id, in milliseconds; shared between the
 * inline player and the fullscreen activity.
 */
public final class PlaybackPositionStore {

    private static final PlaybackPositionStore INSTANCE = new PlaybackPositionStore();

    private final Map<String, Long> positions = new ConcurrentHashMap<>();

    private PlaybackPositionStore() {
    }

    public static PlaybackPositionStore getInstance() {
        return INSTANCE;
    }

    public long getPosition(String mediaId) {
        Long position = positions.get(mediaId);
        return position != null ? position : 0L;
    }

    public void setPosition(String mediaId, long position) {
        positions.put(mediaId, position);
    }
}
