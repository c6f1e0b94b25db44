package com.raltalor.purple.android.plugin

/**
 * Defines purple plugin.
 * The responsibility of plugins to provide the version of the plugin.
 * It allows to access internals of Purple via the provided pluginContext.
 */
abstract class PurplePlugin(protected val pluginContext: PluginContext) {
    abstract val version: String
}
