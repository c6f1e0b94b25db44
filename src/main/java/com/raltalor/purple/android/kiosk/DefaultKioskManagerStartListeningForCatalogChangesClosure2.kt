/*
 * Error handler that receives the collector and the throwable. It logs the throwable through the
 * manager's shared logger, with a CatalogChangeErrorMessage built from it, and emits nothing to
 * the collector.
 */
package com.raltalor.purple.android.kiosk

import kotlinx.coroutines.flow.FlowCollector

/**
 * Logs errors that occur during catalog change events.
 */
class DefaultKioskManagerStartListeningForCatalogChangesClosure2 :
    suspend (FlowCollector<in DefaultKioskManager.CatalogChangeEvent>, Throwable) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<in DefaultKioskManager.CatalogChangeEvent>,
        throwable: Throwable
    ) {
        DefaultKioskManager.logger.error(
            throwable,
            CatalogChangeErrorMessage(
                throwable
            )
        )
    }
}
