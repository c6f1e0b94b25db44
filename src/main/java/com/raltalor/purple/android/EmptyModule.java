/*
 * Declares a final class that has no fields or methods.
 */
package com.raltalor.purple.android;

public final class EmptyModule {
}
