/*
 * Four states a file can be in, with INCOMPLETE kept distinct from DOWNLOADING.
 */
package com.raltalor.purple.android.content

public enum class FileState {
    MISSING,
    DOWNLOADING,
    INCOMPLETE,
    COMPLETE
}
