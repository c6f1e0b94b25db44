/*
 * Declares an abstract class with no members or behavior of its own.
 */
package com.raltalor.purple.storytellingengine.android;

public abstract class BaseEngineHost {
}
