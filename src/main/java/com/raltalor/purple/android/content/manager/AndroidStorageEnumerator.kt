/*
 * Enumerates the app's storage locations as Storage records, each pairing a persistent id with a
 * "content" directory under a base dir. getStorages gathers base dirs from the Context, classifies
 * each one and passes it to createStorage, which creates the content dir and reads or writes its
 * info.json id through Gson. A failure while preparing one location is logged and that location is
 * dropped, so the list holds only locations that were set up. If no INTERNAL location results, the
 * app's private files dir is added as one.
 */
package com.raltalor.purple.android.content.manager

import android.content.Context
import android.os.Environment
import com.google.gson.Gson
import com.raltalor.purple.android.app.CrashReportManager
import com.raltalor.purple.android.content.manager.database.Storage
import com.raltalor.purple.android.content.manager.database.StorageType
import java.io.File
import java.io.IOException
import mu.KLogging

class AndroidStorageEnumerator(private val context: Context) : StorageProvider {

    companion object : KLogging()

    private val gson: Gson by lazy { Gson() }

    /**
     * Returns null instead of throwing, so one bad volume does not abort enumeration;
     * getOrCreateUuid runs first and has already created the content dir.
     */
    private fun createStorage(basePath: File, type: StorageType): Storage? {
        return try {
            val uuid = getOrCreateUuid(basePath)
            val internalContentDir = getContentDir(basePath)
            Storage(
                uuid,
                internalContentDir.path,
                type
            )
        } catch (e: Exception) {
            logger.error(e) { "Could not init external files dir: ${e.message}" }
            CrashReportManager.logWarning("Could not init external files dir: ${e.message}")
            null
        }
    }

    /**
     * Repeated calls return the same path and create the directory only when it is absent.
     */
    private fun getContentDir(basePath: File): File {
        return File(basePath, "content").apply {
            if (!isDirectory) {
                mkdirs()
            }
        }
    }

    /**
     * Reads the storage id from the info file in the content dir. If the file is missing or
     * unreadable, it is (re)created with a new id.
     */
    private fun getOrCreateUuid(basePath: File): String {
        val internalContentDir = getContentDir(basePath)

        val internalStorageInfoFile =
            File(internalContentDir, "info.json")

        if (internalStorageInfoFile.exists()) {
            try {
                val storageInfo = internalStorageInfoFile.inputStream().bufferedReader().use {
                    gson.fromJson(
                        internalStorageInfoFile.readText(),
                        AndroidStorageManager.StorageInfo::class.java
                    )
                }
                return storageInfo.uuid
            } catch (e: Exception) {
                // An unparseable file is deleted so a fresh id can be written below; if deletion
                // fails, the IOException reaches createStorage, which drops this storage.
                val deletedFlag = internalStorageInfoFile.delete()
                if (!deletedFlag) {
                    logger.error(e) { "Could not delete storage paths json: $internalStorageInfoFile" }
                    CrashReportManager.logWarning("Could not delete storage paths json: $internalStorageInfoFile")
                    throw IOException("Could not delete storage paths json: $internalStorageInfoFile")
                }

            }
        }
        val storageInfo = AndroidStorageManager.StorageInfo()
        internalStorageInfoFile.writer().buffered().use {
            gson.toJson(storageInfo, it)
        }
        return storageInfo.uuid
    }

    override fun getStorages(): List<Storage> {
        val result = mutableListOf<Storage>()

        val internalStorage = context.getExternalFilesDir(null)
        internalStorage?.also {
            createStorage(it, StorageType.INTERNAL)?.let { storage -> result.add(storage) }
        }

        // Null entries, for volumes not currently available, are dropped, and the primary dir is
        // excluded because it was already added above.
        val storages = context.getExternalFilesDirs(null)
            .asList()
            .filterNotNull()
            .filterNot { it == internalStorage }

        storages.forEach { path ->
            val storageType = if (Environment.isExternalStorageRemovable(path)) {
                StorageType.EXTERNAL
            } else {
                StorageType.INTERNAL
            }
            createStorage(path, storageType)?.let { storage -> result.add(storage) }
        }

        // Example: with only a removable card found, result holds one EXTERNAL storage, so this is
        // false and filesDir is added.
        val validResult = result.isNotEmpty() && result.any { it.type == StorageType.INTERNAL }

        if (!validResult) {
            CrashReportManager.logWarning("Fallback to internal storage")
            // fall back to the app's internal files dir
            createStorage(context.filesDir, StorageType.INTERNAL)?.let { storage ->
                result.add(storage)
            }
        }

        return result
    }
}
