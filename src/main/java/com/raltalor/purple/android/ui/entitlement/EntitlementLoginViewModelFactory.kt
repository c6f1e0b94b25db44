package com.raltalor.purple.android.ui.entitlement

import androidx.lifecycle.H_2
import kotlin.jvm.internal.Lambda

internal class EntitlementLoginViewModelFactory(
    private val fragment: HtmlEntitlementLoginFragment
) : Lambda<HtmlEntitlementLoginFragmentViewModel>(1), Function1<H_2, HtmlEntitlementLoginFragmentViewModel> {

    override operator fun invoke(
        it: H_2
    ): HtmlEntitlementLoginFragmentViewModel {
        return fragment.viewModelFactory().create(
            mode =
                fragment.navArgs().loginSource,
        )
    }
}
