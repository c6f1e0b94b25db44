package com.raltalor.purple.android.plugin

import android.app.Application
import com.raltalor.purple.android.config.Config
import com.raltalor.purple.android.consent.ConsentManagementPlatform
import core.DeviceIdManager
import core.LocaleProvider
import dispatch.DispatcherProvider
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

    val appCoroutineScope: CoroutineScope
}
