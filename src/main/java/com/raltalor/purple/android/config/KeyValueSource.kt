/*
 * Supplies string values by key, and a result may be null.
 */
package com.raltalor.purple.android.config

interface KeyValueSource {

    fun getValue(key: String): String?
}
