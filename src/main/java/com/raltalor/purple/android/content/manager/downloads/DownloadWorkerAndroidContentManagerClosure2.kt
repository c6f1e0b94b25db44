/*
 * Supplies an AndroidContentManager on demand as a no-argument function, using the context
 * captured at construction.
 */
package com.raltalor.purple.android.content.manager.downloads

import android.content.Context
import com.raltalor.purple.android.content.manager.AndroidContentManager

internal class DownloadWorkerAndroidContentManagerClosure2(
    private val context: Context
) : () -> AndroidContentManager {

    override fun invoke(): AndroidContentManager {
        // Each call asks getInstance again with the same stored context.
        return AndroidContentManager.getInstance(context)
    }
}
