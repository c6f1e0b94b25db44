/*
 * Holds per-category tracking settings that Gson reads from the keys named in the annotations, and
 * folds several such layers into one. Each category has a nullable enabled-by-default flag and a
 * map of per-tag settings. The companion's merge applies configs from left to right, so a later
 * layer's non-null flags and same-tag entries replace the earlier ones.
 */
package com.raltalor.purple.android.tracking

import com.google.gson.annotations.SerializedName

/**
 * Represents the configuration for a tracking service.
 */
data class TrackingServiceConfig(
    @SerializedName("eventsEnabledByDefault")
    var eventsEnabledByDefault: Boolean? = null,

    @SerializedName("viewsEnabledByDefault")
    var viewsEnabledByDefault: Boolean? = null,

    @SerializedName("purchasesEnabledByDefault")
    var purchasesEnabledByDefault: Boolean? = null,

    @SerializedName("attributesEnabledByDefault")
    var attributesEnabledByDefault: Boolean? = null,

    @SerializedName("events")
    var eventConfigs: Map<String, EventConfig> = mutableMapOf(),

    @SerializedName("views")
    var viewConfigs: Map<String, EventConfig> = mutableMapOf(),

    @SerializedName("purchases")
    var purchaseConfigs: Map<String, EventConfig> = mutableMapOf(),

    @SerializedName("attributes")
    var attributeConfigs: Map<String, AttributeConfig> = mutableMapOf(),
) {

    @Suppress("NestedBlockDepth")
    companion object {
        /**
         * With no arguments, or only nulls, the result has all flags null and all maps empty. The
         * inputs are never modified, but the result's map values are the same EventConfig and
         * AttributeConfig instances as in the inputs, not copies.
         */
        fun merge(vararg configs: TrackingServiceConfig?): TrackingServiceConfig {
            // Starts with all flags null so that a flag stays null unless at least one layer sets
            // it.
            val mergedConfig = TrackingServiceConfig()
            val events = hashMapOf<String, EventConfig>()
            val views = hashMapOf<String, EventConfig>()
            val purchases = hashMapOf<String, EventConfig>()
            val attributes = hashMapOf<String, AttributeConfig>()

            configs.forEach { config ->
                if (config == null) return@forEach
                // A null flag means "not set here" and never clears an earlier value. For example,
                // if a has true and b has null, merge(a, b) gives true.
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
                // Entries are replaced whole by tag and not merged field by field. For example, a
                // with {x: A, y: B} and b with {x: C} gives {x: C, y: B}.
                config.eventConfigs.forEach { (tag: String, config: EventConfig) ->
                    events[tag] = config
                }
                config.viewConfigs.forEach { (tag: String, config: EventConfig) ->
                    views[tag] = config
                }
                config.purchaseConfigs.forEach { (tag: String, config: EventConfig) ->
                    purchases[tag] = config
                }
                config.attributeConfigs.forEach { (tag: String, config: AttributeConfig) ->
                    attributes[tag] = config
                }
            }
            // The merged maps are new HashMaps, so changing the result does not touch any input's
            // maps.
            mergedConfig.eventConfigs = events
            mergedConfig.viewConfigs = views
            mergedConfig.purchaseConfigs = purchases
            mergedConfig.attributeConfigs = attributes

            return mergedConfig
        }
    }
}
