/*
 * Unchecked error raised when STXML cannot be turned into widgets.
 */
package com.raltalor.purple.storytellingengine.android;

public class StorytellingParserException extends RuntimeException {

    public StorytellingParserException(String message) {
        super(message);
    }
}
