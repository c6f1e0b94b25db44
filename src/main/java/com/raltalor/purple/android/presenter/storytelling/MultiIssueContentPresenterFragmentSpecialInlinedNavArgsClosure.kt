/*
 * Wraps a fragment as a function that returns its arguments Bundle, read anew at each call.
 */
package com.raltalor.purple.android.presenter.storytelling

import android.os.Bundle
import androidx.fragment.app.Fragment

class MultiIssueContentPresenterFragmentSpecialInlinedNavArgsClosure(private val fragment: Fragment) : () -> Bundle {

    /**
     * Null arguments throw IllegalStateException rather than yielding an empty Bundle.
     */
    override fun invoke(): Bundle = fragment.arguments
        ?: throw IllegalStateException("Fragment $fragment has null arguments")
}
