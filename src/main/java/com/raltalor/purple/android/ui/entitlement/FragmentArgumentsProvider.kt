/*
 * Returns the fragment's arguments Bundle on demand; checkNotNull throws IllegalStateException
 * naming the fragment when no arguments were set.
 */
package com.raltalor.purple.android.ui.entitlement

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

class FragmentArgumentsProvider(
    private val fragment: Fragment
) : Lambda<Bundle>(0), Function0<Bundle> {

    override operator fun invoke(): Bundle {
        return checkNotNull(fragment.arguments) {
            "Fragment $fragment has null arguments"
        }
    }
}
