/*
 * Defines exactly two release modes, TEST and RELEASE, as a closed set of values.
 */
package com.raltalor.purple.android.config

enum class ReleaseMode {

    TEST,

    RELEASE

}
