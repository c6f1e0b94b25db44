package com.raltalor.purple.android.plugin

import android.app.Application
import com.raltalor.purple.android.config.Config
import com.raltalor.purple.android.consent.ConsentManagementPlatform
import core.DeviceIdManager
import core.LocaleProvider
import dispatch.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import lifecycle.AppLifecycleService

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
