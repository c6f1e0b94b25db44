/*
 * Forwards to the wrapped producer on each call and returns whatever ViewModelStoreOwner it
 * yields, without caching it.
 */
package com.raltalor.purple.android.ui.entitlement

import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

class StoreOwnerProvider(
    private val producer: Function0<ViewModelStoreOwner>
) : Lambda<ViewModelStoreOwner>(0), Function0<ViewModelStoreOwner> {

    override operator fun invoke(): ViewModelStoreOwner {
        return producer()
    }
}
