package com.raltalor.purple.android.catalog.graphql

import kotlinx.coroutines.sync.Mutex
import mu.KLogger
import mu.KotlinLogging

internal val logger: KLogger = KotlinLogging.logger {}

internal val mutex = Mutex()
