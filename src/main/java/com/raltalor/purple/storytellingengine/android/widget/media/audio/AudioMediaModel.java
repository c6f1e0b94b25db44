/*
 * Media widget model whose type string is "audio", identifying it as an audio widget.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.audio;

import com.raltalor.purple.storytellingengine.android.widget.media.MediaWidget;

public class AudioMediaModel extends MediaWidget {

    @Override
    public String getType() {
        return "audio";
    }

}
