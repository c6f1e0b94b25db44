/*
 * Returns the host activity's default ViewModelProvider factory for building activity-scoped view
 * models. The fragment must be attached, or requireActivity throws.
 */
package com.raltalor.purple.android.ui.splash

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class SplashFragmentSpecialInlinedActivityViewModelsDefaultClosure3(
    private val fragment: Fragment,
) : Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
