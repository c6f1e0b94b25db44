/*
 * Supplies the fragment's argument bundle on each invocation, throwing IllegalStateException when
 * the fragment has no arguments set.
 */
package com.raltalor.purple.android.ui.web

import android.os.Bundle
import androidx.fragment.app.Fragment

class WebFragmentSpecialInlinedNavArgsClosure(
    private val fragment: Fragment
) : () -> Bundle {
    override fun invoke(): Bundle {
        return fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
}
