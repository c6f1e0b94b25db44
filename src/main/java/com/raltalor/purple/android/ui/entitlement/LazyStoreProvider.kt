/*
 * Reads the ViewModelStore from a lazily resolved owner, so the owner is resolved on the first
 * invoke and then reused.
 */
package com.raltalor.purple.android.ui.entitlement

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy
import kotlin.jvm.internal.Lambda

class LazyStoreProvider(
    private val lazy: Lazy<ViewModelStoreOwner>
) : Lambda<ViewModelStore>(0), Function0<ViewModelStore> {

    override operator fun invoke(): ViewModelStore {
        return lazy.value.viewModelStore
    }
}
