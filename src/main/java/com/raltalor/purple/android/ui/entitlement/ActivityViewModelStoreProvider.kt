/*
 * Returns the host activity's ViewModelStore, so view models kept there are shared by the
 * activity's fragments and can outlive this fragment.
 */
package com.raltalor.purple.android.ui.entitlement

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Lambda

class ActivityViewModelStoreProvider(
    private val fragment: Fragment
) : Lambda<ViewModelStore>(0), Function0<ViewModelStore> {

    override operator fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
