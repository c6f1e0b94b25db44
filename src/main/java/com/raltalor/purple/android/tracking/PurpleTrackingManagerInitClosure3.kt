/*
 * Suspending handler taking a ConsentDefaults flow collector and a Throwable; it emits nothing and
 * logs the throwable's message as an error through PurpleTrackingManager's logger.
 */
package com.raltalor.purple.android.tracking

import com.raltalor.purple.android.consent.ConsentDefaults
import kotlinx.coroutines.flow.FlowCollector

internal class PurpleTrackingManagerInitClosure3 : suspend (FlowCollector<ConsentDefaults>, Throwable) -> Unit
{
    override suspend fun invoke(p1: FlowCollector<ConsentDefaults>, p2: Throwable)
    {
        PurpleTrackingManager.logger.error {
            "Error in consent changes flow: ${p2.message}"
        }
    }
}
