package com.raltalor.purple.android.app

import mu.KLogger
import mu.KotlinLogging

/**
 * The app's shared logger for classes without a logger of their own.
 */
object Logger2 {
    val LOG: KLogger = KotlinLogging.logger("Purple")
}
