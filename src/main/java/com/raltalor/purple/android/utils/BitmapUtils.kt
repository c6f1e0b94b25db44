/*
 * Turns a bitmap into PNG bytes held in memory; PNG is lossless, so the quality value 100 does not
 * change the output.
 */
package com.raltalor.purple.android.utils

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object BitmapUtils {

    /**
     * Encodes the [bitmap] as PNG.
     */
    fun bitmapToByteArray(bitmap: Bitmap): ByteArray {
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        return outputStream.toByteArray()
    }
}
