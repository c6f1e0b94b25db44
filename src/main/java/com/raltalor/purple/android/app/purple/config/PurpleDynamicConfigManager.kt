/*
 * Keeps a string-to-string configuration parsed from the resource file config.json and serves
 * values by key. Loads run on the IO scheduler when the resources manager reports changed
 * resources or the system broadcasts a locale change. Each successful load replaces the previous
 * map in a behavior processor. Lookups read the latest map synchronously, so they return null
 * until a first load has emitted; callers can wait for that with whenConfigLoaded.
 */
package com.raltalor.purple.android.app.purple.config

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.raltalor.purple.android.app.ErrorReporter
import com.raltalor.purple.android.app.ResourcesObservable
import com.raltalor.purple.android.app.config.ConfigProvider
import com.raltalor.purple.android.app.purple.status.AppResourcesManager
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type
import java.util.concurrent.Callable
import mu.KLogging

class PurpleDynamicConfigManager(
    private val application: Application,
    private val appResourcesManager: AppResourcesManager
) : ConfigProvider, ResourcesObservable.AppMenuListener {

    companion object : KLogging() {
        val configType: Type = object : TypeToken<Map<String, String>>() {}.type
    }

    /**
     * Holds the most recent map; a failed load leaves the previous map in place.
     */
    private val configSubject = BehaviorProcessor.create<Map<String, String>>()

    private val gson by lazy {
        GsonBuilder().create()
    }

    init {
        appResourcesManager.addListener(this)
        registerLocaleChangeListener()
    }

    override fun getString(key: String) = configSubject.value?.get(key)

    override fun onResourcesChanged(resourcesChanged: Boolean) {
        if (resourcesChanged) {
            loadConfig()
        }
    }

    override fun onError(error: Exception) {
        ErrorReporter.report(this, error)
    }

    fun whenConfigLoaded(): Completable {
        // Completes after the first emission, or right away if a map was already emitted, because
        // a behavior processor replays its latest value to new subscribers.
        return configSubject.take(1).ignoreElements()
    }

    private fun loadConfig() {
        val configLoading = Maybe.fromCallable(Callable {
            val configFile = appResourcesManager.getFile("config.json")

            // A missing file leaves the Maybe empty, and toSingle turns that into an empty map, so
            // every lookup then returns null.
            if (configFile == null) {
                null
            } else {
                configFile
                    .bufferedReader()
                    .use {
                        gson.fromJson<Map<String, String>>(it, configType)
                    }
            }
        })
            .toSingle(emptyMap())
            .subscribeOn(Schedulers.io())

        // Read or parse errors reach the error callback and are logged without emitting a new map.
        configLoading
            .subscribeBy(
                { error ->
                    logger.error(error) { "Error loading app menu: ${error.message}" }
                },
                configSubject::onNext
            )
    }

    private fun registerLocaleChangeListener() {
        application.registerReceiver(
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    a().e { "Locale changed, reloading config" }
                    loadConfig()
                }
            },
            IntentFilter(Intent.ACTION_LOCALE_CHANGED)
        )
    }
}
