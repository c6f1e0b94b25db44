/*
 * Supplies creation extras for an activity-scoped view model. It uses the given producer's result
 * when the producer exists and returns non-null, and otherwise falls back to the host activity's
 * default extras.
 */
package com.raltalor.purple.android.ui.splash

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class SplashFragmentSpecialInlinedActivityViewModelsDefaultClosure2(
    private val extrasProducer: (() -> CreationExtras)?,
    private val fragment: Fragment,
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke()
            ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
