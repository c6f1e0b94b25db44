/*
 * Returns the fragment given at construction on every call, as a zero-argument function.
 */
package com.raltalor.purple.android.ui.entitlement

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

class FragmentOwnerProvider(
    private val fragment: Fragment
) : Lambda<Fragment>(0), Function0<Fragment> {

    override operator fun invoke(): Fragment = fragment
}
