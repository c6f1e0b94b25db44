package util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads single frames of video files as thumbnails.
 */
public final class VideoThumbnailUtils {

    private VideoThumbnailUtils() {
    }

    /**
     * @param path   a file path or URI of the video
     * @param option a {@link MediaMetadataRetriever} option such as {@link MediaMetadataRetriever#OPTION_CLOSEST_SYNC}
     * @param timeUs the time of the frame in microseconds
     * @return the frame, or null when it could not be read
     */
    public static Bitmap getVideoFrame(String path, int option, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (UriUtils.isFileUri(path) || !UriUtils.hasScheme(path)) {
                retriever.setDataSource(UriUtils.toFilePath(path));
            } else {
                retriever.setDataSource(path, new HashMap<>());
            }
            return retriever.getFrameAtTime(timeUs, option);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
    }
}
