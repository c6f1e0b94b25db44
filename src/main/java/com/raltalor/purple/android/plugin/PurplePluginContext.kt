/*
 * Packs concrete service instances into an immutable value that satisfies PluginContext. As a data
 * class, its equality, hashCode and copy cover all eight constructor properties.
 */
package com.raltalor.purple.android.plugin

import android.app.Application
import com.raltalor.purple.android.config.Config
import com.raltalor.purple.android.consent.ConsentManagementPlatform
import deviceid.DeviceIdManager
import locale.LocaleProvider
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import com.raltalor.purple.android.lifecycle.AppLifecycleService

data class PurplePluginContext(
    override val application: Application,
    override val consentManagementPlatform: ConsentManagementPlatform,
    override val deviceIdManager: DeviceIdManager,
    override val configurationManager: Config,
    val appLifecycleService: AppLifecycleService,
    override val localeProvider: LocaleProvider,
    override val dispatcherProvider: DispatcherProvider,
    override val appCoroutineScope: CoroutineScope,
) : PluginContext
