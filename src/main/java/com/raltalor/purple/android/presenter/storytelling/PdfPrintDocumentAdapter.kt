/*
 * Hands an existing PDF file to the print framework unchanged: layout only names the job, and
 * write copies the whole file whatever pages were asked for.
 */
package com.raltalor.purple.android.presenter.storytelling

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import mu.KLogging

/**
 * Prints the PDF [file] of a page as the document [jobName].
 */
class PdfPrintDocumentAdapter(private val jobName: String, private val file: File) : PrintDocumentAdapter() {

    override fun onLayout(
        oldAttributes: PrintAttributes?,
        newAttributes: PrintAttributes,
        cancellationSignal: CancellationSignal,
        callback: LayoutResultCallback,
        extras: Bundle?
    ) {
        if (cancellationSignal.isCanceled) {
            callback.onLayoutCancelled()
            return
        }
        val info = PrintDocumentInfo.Builder(jobName)
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .build()
        // Reports a changed layout whenever the attributes differ, including the first layout
        // where oldAttributes is null, so the framework asks for a new write.
        callback.onLayoutFinished(info, oldAttributes != newAttributes)
    }

    override fun onWrite(
        pages: Array<out PageRange>,
        destination: ParcelFileDescriptor,
        cancellationSignal: CancellationSignal,
        callback: WriteResultCallback
    ) {
        try {
            file.inputStream().use { input ->
                FileOutputStream(destination.fileDescriptor).use { output -> input.copyTo(output) }
            }
            // Cancellation is checked only after the whole file has been copied.
            if (cancellationSignal.isCanceled) {
                callback.onWriteCancelled()
            } else {
                // ALL_PAGES matches the copy, since the file is never split by the requested
                // ranges.
                callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
            }
        } catch (e: IOException) {
            logger.warn(e) { "Could not print $file" }
            // The exception's message, which may be null, becomes the failure text.
            callback.onWriteFailed(e.message)
        }
    }

    companion object : KLogging()
}
