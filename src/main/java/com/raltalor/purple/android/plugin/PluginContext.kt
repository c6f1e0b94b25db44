/*
 * Gathers shared application services and coroutine tools into one read-only interface handed to
 * plugins. Plugins then depend on this contract rather than on concrete classes.
 */
package com.raltalor.purple.android.plugin

import android.app.Application
import com.raltalor.purple.android.config.Config
import com.raltalor.purple.android.consent.ConsentManagementPlatform
import deviceid.DeviceIdManager
import locale.LocaleProvider
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import kotlinx.coroutines.CoroutineScope

/**
 * Interface exposing internals of Purple so that [PurplePlugin]s can access them.
 */
interface PluginContext {

    val application: Application

    val consentManagementPlatform: ConsentManagementPlatform

    val deviceIdManager: DeviceIdManager

    val configurationManager: Config

    val localeProvider: LocaleProvider

    val dispatcherProvider: DispatcherProvider

    /**
     * Scope for work that outlives a single plugin call; its lifetime and cancellation are decided
     * by the implementing class.
     */
    val appCoroutineScope: CoroutineScope
}
