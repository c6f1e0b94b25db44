/*
 * Supplies the key paired with ("value", "null"), where "null" is literal text; key "age" gives
 * ("age", ("value", "null")).
 */
package com.raltalor.purple.android.tracking

internal class PurpleTrackingManagerRemoveUserAttributeClosure3(private val key: String) :
    () -> Pair<String, Pair<String, String>> by(lazyMessage@{ key to ("value" to "null") })
