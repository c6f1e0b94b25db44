/*
 * Finds plugin classes declared in the application's manifest meta-data, creates each one by
 * reflection with a shared context, and exposes the resulting list. Loading runs once, during
 * construction: the plugins property initializer calls loadPlugins, and the init block then logs
 * the result. Dependencies are pulled from their providers only after at least one plugin entry is
 * found. A plugin that fails to load or construct is reported to CrashReportManager and skipped,
 * so the remaining plugins still load.
 */
package com.raltalor.purple.android.plugin

import android.app.Application
import android.content.pm.PackageManager
import com.raltalor.purple.android.app.CrashReportManager
import com.raltalor.purple.android.config.Config
import com.raltalor.purple.android.consent.ConsentManagementPlatform
import deviceid.DeviceIdManager
import locale.LocaleProvider
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import com.raltalor.purple.android.lifecycle.AppLifecycleService
import mu.KLogging

/**
 * Defines purple plugin manager.
 * The responsibility of PurplePluginManager is to create the plugins.
 * [PluginContext] is injected in the plugins constructor.
 */
class PurplePluginManager(
    private val application: Application,
    private val consentManagementPlatformProvider: javax.inject.Provider<ConsentManagementPlatform>,
    private val deviceIdManagerProvider: javax.inject.Provider<DeviceIdManager>,
    private val configurationManagerProvider: javax.inject.Provider<Config>,
    private val appLifecycleServiceProvider: javax.inject.Provider<AppLifecycleService>,
    private val dispatcherProviderProvider: javax.inject.Provider<DispatcherProvider>,
    private val appCoroutineScopeProvider: javax.inject.Provider<CoroutineScope>,
    private val localeProviderProvider: javax.inject.Provider<LocaleProvider>,
) : PluginMarker {

    /**
     * Property initializers and init blocks run in declaration order, so this list is filled
     * before the init block below reads it.
     */
    val plugins: List<PurplePlugin> = loadPlugins()

    init {
        logger.info { "Loaded plugins: $plugins" }
    }

    @Suppress("TooGenericExceptionCaught")
    private fun loadPlugins(): List<PurplePlugin> {
        val applicationInfo = application.packageManager.getApplicationInfo(
            application.packageName,
            PackageManager.GET_META_DATA,
        )
        // An application with no meta-data gives a null bundle, which yields no plugins.
        val metaData = applicationInfo.metaData ?: return emptyList()
        // Plugins are declared as meta-data entries whose value is the plugin base class name
        val qualifiedPluginClassNames = metaData.keySet()
            .filter { metaData.get(it) == "com.raltalor.purple.android.plugin.PurplePlugin" }
            .toList()
        // Returning here means no provider's get() is called when nothing is declared.
        if (qualifiedPluginClassNames.isEmpty()) {
            return emptyList()
        }
        val consentManagementPlatform = consentManagementPlatformProvider.get()
        val deviceIdManager = deviceIdManagerProvider.get()
        val configurationManager = configurationManagerProvider.get()
        val appLifecycleService = appLifecycleServiceProvider.get()
        val localeProvider = localeProviderProvider.get()
        val dispatcherProvider = dispatcherProviderProvider.get()
        val appCoroutineScope = appCoroutineScopeProvider.get()
        // Every plugin receives this same context instance.
        val pluginContext = PurplePluginContext(
            application,
            consentManagementPlatform,
            deviceIdManager,
            configurationManager,
            appLifecycleService,
            localeProvider,
            dispatcherProvider,
            appCoroutineScope,
        )
        val classLoader = application.classLoader
        val plugins = mutableListOf<PurplePlugin>()
        qualifiedPluginClassNames.forEach {
            try {
                // For a meta-data key such as com.example.FooPlugin, getConstructor needs a public
                // constructor taking exactly PluginContext; a class that is not a PurplePlugin
                // subclass makes asSubclass throw.
                val plugin = classLoader
                    .loadClass(it)
                    .asSubclass(PurplePlugin::class.java)
                    .getConstructor(PluginContext::class.java)
                    .newInstance(pluginContext)
                logger.info { "Created plugin '${plugin::class.java.simpleName}' with version: '${plugin.version}'" }
                plugins.add(plugin)
            } catch (e: Exception) {
                // The failure is reported and the loop moves on to the next class name.
                CrashReportManager.logException("Could not create plugin '$it': ${e.message}", e)
            }
        }
        return plugins
    }

    companion object : KLogging()
}
