package com.raltalor.purple.android.kiosk

/**
 * Makes a `when` statement an expression, so the compiler checks that it covers all cases.
 */
internal val <T> T.exhaustive: T
    get() = this
