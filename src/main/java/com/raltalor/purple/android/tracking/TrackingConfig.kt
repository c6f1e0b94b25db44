package com.raltalor.purple.android.tracking

import com.google.gson.reflect.TypeToken

data class TrackingConfig (
    var trackingServiceConfigs: Map<String, TrackingServiceConfig> = LinkedHashMap()
) {

    companion object {
        fun create(configs: Map<String, TrackingServiceConfig>): TrackingConfig {
            val config = TrackingConfig()
            config.trackingServiceConfigs = configs
            return config
        }
    }

    class TrackingServiceConfigMapType : TypeToken<HashMap<String?, TrackingServiceConfig?>?>()
}
