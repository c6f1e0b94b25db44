/*
 * Groups the application, the managers that tracking code needs and the current activity into one
 * constructor-built holder, so they can be passed around as a single object.
 */
package com.raltalor.purple.android.tracking

import android.app.Activity
import android.app.Application
import com.raltalor.purple.android.actionurls.ActionUrlManager
import com.raltalor.purple.android.config.Config
import com.raltalor.purple.android.consent.ConsentManagementPlatform
import com.raltalor.purple.android.push.PushManager
import deviceid.DeviceIdManager

/**
 * Only application and currentActivity are readable from outside. currentActivity is mutable and
 * starts as null, so anyone reading it must handle the case where no activity has been set.
 */
class TrackingDependencies(
    val application: Application,
    private val trackingManager: TrackingManager,
    private val deviceIdManager: DeviceIdManager,
    private val appConfigurationManager: Config,
    private val actionUrlManager: ActionUrlManager,
    private val pushManager: PushManager,
    private val consentManagementPlatform: ConsentManagementPlatform,
    private val userInteractionManager: UserInteractionManager,
    private val appLifeCycleManager: AppLifeCycleManager,
    var currentActivity: Activity? = null,
)
