/*
 * Creates the login fragment's view model through the fragment's own viewModelFactory, passing the
 * mode read from its navigation arguments; the supplied CreationExtras go unused.
 */
package com.raltalor.purple.android.ui.entitlement

import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

internal class EntitlementLoginViewModelFactory(
    private val fragment: HtmlEntitlementLoginFragment
) : Lambda<HtmlEntitlementLoginFragmentViewModel>(1), Function1<CreationExtras, HtmlEntitlementLoginFragmentViewModel> {

    override operator fun invoke(
        it: CreationExtras
    ): HtmlEntitlementLoginFragmentViewModel {
        return fragment.viewModelFactory.create(
            mode =
                fragment.navArgs.mode,
        )
    }
}
