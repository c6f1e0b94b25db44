/*
 * Supplies the key paired with ("stringValue", value); key "a", value "b" gives ("a",
 * ("stringValue", "b")).
 */
package com.raltalor.purple.android.tracking

internal class PurpleTrackingManagerSetUserAttributeClosure3(private val key: String, private val value: String) :
    () -> Pair<String, Pair<String, String>> by({ key to ("stringValue" to value) })
