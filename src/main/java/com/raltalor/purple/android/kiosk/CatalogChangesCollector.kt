/*
 * Turns each item of any upstream flow into a Changed event with the manager's catalog state at
 * that moment, so upstream items act only as triggers.
 */
package com.raltalor.purple.android.kiosk

import com.raltalor.purple.android.lifecycle.LifecycleState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector to turn [LifecycleState] events into [DefaultKioskManager.CatalogChangeEvent.Changed].
 */
class CatalogChangesCollector<T>(
    private val collector: FlowCollector<DefaultKioskManager.CatalogChangeEvent.Changed>,
    private val manager: DefaultKioskManager
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The received value is ignored, and catalogState is read again on every emit.
        collector.emit(
            DefaultKioskManager.CatalogChangeEvent.Changed(
                manager.catalogState
            )
        )
    }
}
