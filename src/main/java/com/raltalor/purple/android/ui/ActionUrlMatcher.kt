package com.raltalor.purple.android.ui

import androidx.fragment.app.Fragment

/**
 * A screen that tells whether another screen shows the same action URL (so it isn't opened twice).
 */
interface ActionUrlMatcher {
    fun hasSameActionUrl(other: Fragment): Boolean
}
