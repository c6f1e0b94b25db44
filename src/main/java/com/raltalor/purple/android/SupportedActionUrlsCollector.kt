/*
 * Collects AppConfig emissions and, on each one, recomputes the handler's supported action URLs
 * and stores them in handler.supportedActionUrls.value.
 */
package com.raltalor.purple.android

import com.raltalor.purple.android.config.AppConfig
import kotlinx.coroutines.flow.FlowCollector

internal class SupportedActionUrlsCollector(private val handler: NavigationActionUrlHandler) :
    FlowCollector<AppConfig> {
    /**
     * Each collected config goes to handleConfig.
     */
    override suspend fun emit(value: AppConfig) {
        handleConfig(value)
    }

    suspend fun handleConfig(config: AppConfig) {
        handler.supportedActionUrls.value = handler.computeSupportedActionUrls()
    }
}
