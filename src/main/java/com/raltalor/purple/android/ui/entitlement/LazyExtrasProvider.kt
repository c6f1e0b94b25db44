package com.raltalor.purple.android.ui.entitlement

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy
import kotlin.jvm.internal.Lambda

class LazyExtrasProvider(
    private val producer: Function0<CreationExtras?>?,
    private val lazy: Lazy<ViewModelStoreOwner>
) : Lambda<CreationExtras>(0), Function0<CreationExtras> {

    // Falls back to the owner's default extras, or to empty extras if the owner provides none.
    override operator fun invoke(): CreationExtras {
        return producer?.invoke()
            ?: (lazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
