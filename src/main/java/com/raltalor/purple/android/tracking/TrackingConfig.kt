/*
 * Tracking settings per service, keyed by string, with a factory that wraps a given map and a Gson
 * TypeToken for that map's shape.
 */
package com.raltalor.purple.android.tracking

import com.google.gson.reflect.TypeToken

data class TrackingConfig (
    var serviceConfigs: Map<String, TrackingServiceConfig> = LinkedHashMap()
) {

    companion object {
        fun fromServiceConfigs(configs: Map<String, TrackingServiceConfig>): TrackingConfig {
            val config = TrackingConfig()
            // Stores the caller's map reference itself, not a copy.
            config.serviceConfigs = configs
            return config
        }
    }

    class ServiceConfigsTypeToken : TypeToken<HashMap<String?, TrackingServiceConfig?>?>()
}
