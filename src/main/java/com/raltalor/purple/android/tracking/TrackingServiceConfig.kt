package com.raltalor.purple.android.tracking

/**
 * Represents the configuration for a tracking service.
 */
data class TrackingServiceConfig(
    @g3.c_2("eventsEnabledByDefault")
    var eventsEnabledByDefault: Boolean? = null,

    @g3.c_2("viewsEnabledByDefault")
    var viewsEnabledByDefault: Boolean? = null,

    @g3.c_2("purchasesEnabledByDefault")
    var purchasesEnabledByDefault: Boolean? = null,

    @g3.c_2("attributesEnabledByDefault")
    var attributesEnabledByDefault: Boolean? = null,

    @g3.c_2("events")
    var eventConfigs: Map<String, TrackingConfig> = mutableMapOf(),

    @g3.c_2("views")
    var viewConfigs: Map<String, TrackingConfig> = mutableMapOf(),

    @g3.c_2("purchases")
    var purchaseConfigs: Map<String, TrackingConfig> = mutableMapOf(),

    @g3.c_2("attributes")
    var attributeConfigs: Map<String, Attribute> = mutableMapOf(),
) {

    @Suppress("NestedBlockDepth")
    companion object {
        fun merge(vararg configs: TrackingServiceConfig?): TrackingServiceConfig {
            val mergedConfig = TrackingServiceConfig()
            val events = hashMapOf<String, TrackingConfig>()
            val views = hashMapOf<String, TrackingConfig>()
            val purchases = hashMapOf<String, TrackingConfig>()
            val attributes = hashMapOf<String, Attribute>()

            configs.forEach { config ->
                if (config == null) return@forEach
                if (config.eventsEnabledByDefault != null) {
                    mergedConfig.eventsEnabledByDefault = config.eventsEnabledByDefault
                }
                if (config.viewsEnabledByDefault != null) {
                    mergedConfig.viewsEnabledByDefault = config.viewsEnabledByDefault
                }
                if (config.purchasesEnabledByDefault != null) {
                    mergedConfig.purchasesEnabledByDefault = config.purchasesEnabledByDefault
                }
                if (config.attributesEnabledByDefault != null) {
                    mergedConfig.attributesEnabledByDefault = config.attributesEnabledByDefault
                }
                config.eventConfigs.forEach { (tag: String, config: TrackingConfig) ->
                    events[tag] = config
                }
                config.viewConfigs.forEach { (tag: String, config: TrackingConfig) ->
                    views[tag] = config
                }
                config.purchaseConfigs.forEach { (tag: String, config: TrackingConfig) ->
                    purchases[tag] = config
                }
                config.attributeConfigs.forEach { (tag: String, config: Attribute) ->
                    attributes[tag] = config
                }
            }
            mergedConfig.eventConfigs = events
            mergedConfig.viewConfigs = views
            mergedConfig.purchaseConfigs = purchases
            mergedConfig.attributeConfigs = attributes

            return mergedConfig
        }
    }
}
