/*
 * A three-step initialization state that is visible only within its own module.
 */
package com.raltalor.purple.android.content

internal enum class InitializationState {
    UNINITIALIZED,
    INITIALIZING,
    INITIALIZED
}
