package com.raltalor.purple.android.kiosk

/**
 * Lazy message function to enrich error logs from [DefaultKioskManagerStartListeningForCatalogChangesClosure2] with exception message.
 */
class CatalogChangeErrorMessage(private val exception: Throwable) : () -> String {
    override fun invoke() = "Error during catalog change events: " + exception.message
}
