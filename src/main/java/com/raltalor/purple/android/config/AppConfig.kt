/*
 * Holds the app configuration that Gson builds from JSON, grouping its resources, entitlement and
 * sharing sections.
 */
package com.raltalor.purple.android.config

import com.google.gson.annotations.SerializedName

data class AppConfig(
        @field:SerializedName("resourcesConfig") val resourcesConfig: ResourcesConfig,
        @field:SerializedName("entitlementConfig") val entitlementConfig: EntitlementConfig,
        @field:SerializedName("sharingConfig") val sharingConfig: SharingConfig
)
