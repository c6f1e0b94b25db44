/*
 * Empty marker interface: implementing it only tags a type and adds no members.
 */
package com.raltalor.purple.android.plugin

interface PluginMarker
