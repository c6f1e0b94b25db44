/*
 * Keeps a downloaded copy of the app resources in the files directory and answers getFile from it.
 * sync() decides, under a mutex on the IO dispatcher, whether to fetch the zip named by the app
 * config. It unpacks the zip into a scratch directory that then replaces the installed one, and
 * records the installed lastModified in a side file. After every sync each listener is told
 * whether resources changed; the first sync in a process always reports a change, so listeners
 * load what is on disk.
 */
package com.raltalor.purple.android.resources

import android.app.Application
import com.raltalor.purple.android.config.Config
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import java.io.File
import java.util.concurrent.CopyOnWriteArraySet
import java.util.zip.ZipInputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import mu.KLogging
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * [AppResourcesManager] that installs the resources package (a zip) named by the app config's resources config,
 * whenever its `lastModified` is newer than the installed one.
 */
@Singleton
class PurpleAppResourcesManager @Inject constructor(
    private val application: Application,
    private val config: Config,
    private val httpClient: OkHttpClient,
    private val dispatcherProvider: DispatcherProvider
) : AppResourcesManager {

    companion object : KLogging()

    private val listeners = CopyOnWriteArraySet<AppResourcesManager.AppResourcesListener>()

    private val mutex = Mutex()

    /**
     * False until the first sync of this process; makes that sync report changed even when nothing
     * is installed.
     */
    private var synced = false

    private val resourcesDir: File
        get() = File(application.filesDir, "app_resources")

    private val lastModifiedFile: File
        get() = File(application.filesDir, "app_resources.lastModified")

    override fun addListener(listener: AppResourcesManager.AppResourcesListener) {
        listeners.add(listener)
    }

    /**
     * A leading slash is dropped, so "/config.json" and "config.json" name the same file;
     * directories and absent files give null.
     */
    override fun getFile(name: String): File? =
        File(resourcesDir, name.removePrefix("/")).takeIf { it.isFile }

    /**
     * Installs the resources package if it is newer than the installed one (or always, if [mandatory]); then tells
     * the listeners, the first time in this process as changed, so that they load the resources.
     */
    suspend fun sync(mandatory: Boolean) {
        val changed = withContext(dispatcherProvider.io) {
            // The mutex keeps two syncs from downloading and replacing the directory at the same
            // time.
            mutex.withLock {
                val resourcesConfig = config.appConfig?.resourcesConfig
                // A missing marker file or unparsable content counts as nothing installed.
                val installed = lastModifiedFile.takeIf { it.isFile }?.readText()?.toLongOrNull()
                // Example: installed 100 and config 150 installs; config 100 installs only when
                // mandatory; no resources config never installs.
                val install = resourcesConfig != null && (mandatory || installed == null || resourcesConfig.lastModified > installed)
                if (install) {
                    try {
                        download(resourcesConfig!!.url)
                        // The marker is written only after download returns, so a failed download
                        // is tried again on the next sync.
                        lastModifiedFile.writeText(resourcesConfig.lastModified.toString())
                    } catch (e: Exception) {
                        logger.error(e) { "Could not install app resources from ${resourcesConfig!!.url}: ${e.message}" }
                    }
                }
                (install || !synced).also { synced = true }
            }
        }
        logger.debug { "sync[mandatory=$mandatory] -> changed=$changed" }
        // Listeners run outside the lock, on the caller's context; changed is also true when an
        // install was attempted but threw.
        listeners.forEach { it.onConfigChanged(changed) }
    }

    private fun download(url: String) {
        // Leftovers of an earlier unfinished download are cleared first.
        val target = File(application.filesDir, "app_resources.new").apply { deleteRecursively(); mkdirs() }
        httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw java.io.IOException("HTTP ${response.code} for $url")
            ZipInputStream(response.body!!.byteStream()).use { zip ->
                generateSequence { zip.nextEntry }.filterNot { it.isDirectory }.forEach { entry ->
                    val file = File(target, entry.name)
                    file.parentFile?.mkdirs()
                    file.outputStream().use { zip.copyTo(it) }
                }
            }
        }
        // The installed directory is replaced only after the whole zip was unpacked, so an error
        // while downloading leaves the installed resources untouched.
        resourcesDir.deleteRecursively()
        target.renameTo(resourcesDir)
    }
}
