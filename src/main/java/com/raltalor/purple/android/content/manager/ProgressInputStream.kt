/*
 * Wraps an input stream in a buffer and reports each chunk read through the three-argument read to
 * a ProgressTracker as transferred bytes.
 */
package com.raltalor.purple.android.content.manager

import java.io.BufferedInputStream
import java.io.InputStream

class ProgressInputStream(
    input: InputStream,
    private val tachometer: ProgressTracker
) :
    BufferedInputStream(input) {

    private fun reportRead(count: Int) {
        // End of stream (-1) adds nothing to the tracker.
        if (count == -1) return
        tachometer.addTransferredBytes(count.toLong())
    }

    @Synchronized
    override fun read(buffer: ByteArray, off: Int, len: Int): Int {
        val readCount = super.read(buffer, off, len)
        reportRead(readCount)
        return readCount
    }
}
