/*
 * Declares read-only configuration: build identity, service URLs, feature switches, and a remote
 * AppConfig that may be null and can be observed as a state flow.
 */
package com.raltalor.purple.android.config

import kotlinx.coroutines.flow.StateFlow

interface Config {

    val appId: String

    val appName: String

    val appVersion: String

    val releaseMode: ReleaseMode

    val managerBaseUrl: String

    val storeUrl: String

    val webUrl: String

    val feedbackUrl: String

    val appConfig: AppConfig?

    val entitlementConfig: EntitlementConfig

    val hasOAuthEntitlement: Boolean

    val configFlow: StateFlow<AppConfig?>

    val isDebugFeatures: Boolean

    val isFeatureEnabled: Boolean

    val isPdfEnabled: Boolean

    val isPushEnabled: Boolean

    val isLoggingEnabled: Boolean

    val versions: Map<String, String>
}
