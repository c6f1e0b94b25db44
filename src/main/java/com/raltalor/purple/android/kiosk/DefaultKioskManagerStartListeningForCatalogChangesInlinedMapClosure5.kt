/*
 * Cold flow that maps each lifecycle state from the source to a Changed event holding the
 * manager's current catalog state; each collect call collects the source once.
 */
package com.raltalor.purple.android.kiosk

import com.raltalor.purple.android.lifecycle.LifecycleState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow to turn [LifecycleState] events into [DefaultKioskManager.CatalogChangeEvent.Changed].
 */
class DefaultKioskManagerStartListeningForCatalogChangesInlinedMapClosure5(
    private val source: Flow<LifecycleState>,
    private val manager: DefaultKioskManager
) : Flow<DefaultKioskManager.CatalogChangeEvent.Changed> {
    override suspend fun collect(collector: FlowCollector<DefaultKioskManager.CatalogChangeEvent.Changed>) {
        // Any works as the type argument because the collector never reads the lifecycle value.
        source.collect(
            CatalogChangesCollector<Any>(
                collector,
                manager
            )
        )
    }
}
