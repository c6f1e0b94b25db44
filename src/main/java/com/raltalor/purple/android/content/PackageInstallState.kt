/*
 * Six package install states, with INDEXING and INDEXING_FAILED kept as separate values.
 */
package com.raltalor.purple.android.content

public enum class PackageInstallState {
    UNKNOWN,
    ADDED,
    INDEXING,
    INDEXING_FAILED,
    INCOMPLETE,
    COMPLETE
}
