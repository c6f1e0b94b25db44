/*
 * Nests the key with a typed value pair; for example, key "a" and true give "a" to ("booleanValue"
 * to "true").
 */
package com.raltalor.purple.android.tracking

internal class PurpleTrackingManagerSetUserAttributeClosure7(private val key: String, private val value: Boolean) :
    () -> Pair<String, Pair<String, String>> by({ key to ("booleanValue" to value.toString()) })
