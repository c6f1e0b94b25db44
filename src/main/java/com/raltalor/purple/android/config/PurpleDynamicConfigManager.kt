/*
 * Holds a string-to-string map parsed from a config.json resource and answers key lookups from it.
 * Each load runs on an IO-dispatched coroutine scope. A load starts when the resources manager
 * reports a config change or when the system broadcasts a locale change, and the constructor
 * registers both listeners. The map sits in a state flow that starts as null, so getValue returns
 * null for every key until a load succeeds, and waitForLoad suspends until then.
 */
package com.raltalor.purple.android.config

import javax.inject.Singleton
import javax.inject.Inject
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.raltalor.purple.android.commons.ktx.createScope
import com.raltalor.purple.android.resources.AppResourcesManager
import com.raltalor.purple.android.resources.PurpleAppResourcesManager
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import mu.KLogging

@Singleton
class PurpleDynamicConfigManager @Inject constructor(
    private val application: Application,
    private val appResourcesManager: PurpleAppResourcesManager,
    private val dispatcherProvider: DispatcherProvider
) : KeyValueSource, AppResourcesManager.AppResourcesListener {

    private val jsonParser by lazy {
        Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    }

    @OptIn(ExperimentalStdlibApi::class)
    private val jsonAdapter: JsonAdapter<Map<String, String>> by lazy {
        // nullSafe turns a JSON null literal into a Kotlin null, which loadConfig then replaces
        // with an empty map.
        jsonParser.adapter<Map<String, String>>().nullSafe()
    }

    /**
     * Null means no load has succeeded yet, while an empty map means a load finished without
     * values.
     */
    private val configState = MutableStateFlow<Map<String, String>?>(null)

    private val scope = createScope(SupervisorJob(), dispatcherProvider.io)

    /**
     * Init runs after the fields above, so the scope and state exist before any listener can call
     * loadConfig.
     */
    init {
        appResourcesManager.addListener(this)

        registerLocaleChangeListener()
    }

    private fun loadConfig() {
        scope.launch {
            try {
                val resourceFile =
                    appResourcesManager.getFile("config.json")
                // A missing file still stores an empty, non-null map, which releases waitForLoad.
                val map: Map<String, String> = if (resourceFile != null) {
                    jsonAdapter.fromJson(resourceFile.readText()) ?: mapOf()
                } else {
                    mapOf()
                }
                configState.value = map
            } catch (e: Exception) {
                logger.error(e) { "Error loading dynamic config: ${e.message}" }
            }
        }
    }

    override fun onConfigChanged(configChanged: Boolean) {
        // A false flag leaves the current map in place.
        if (configChanged) {
            loadConfig()
        }
    }

    override fun getValue(key: String): String? {
        return configState.value?.get(key)
    }

    suspend fun waitForLoad() {
        // take(1) ends collection at the first non-null map, so this returns at once if a load has
        // already finished.
        configState.filter { it != null }.take(1).map { }.collect()
    }

    private fun registerLocaleChangeListener() {
        application.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                logger.info { "Locale changed, reloading config" }
                loadConfig()
            }
        }, IntentFilter(Intent.ACTION_LOCALE_CHANGED))
    }

    companion object : KLogging()
}
