/*
 * Supplies the fixed text "initialize AndroidStorageManager" each time it is invoked.
 */
package com.raltalor.purple.android.content.manager

internal object AndroidStorageManagerInitializeClosure2x1 : () -> Any? {
    override fun invoke(): Any {
        return "initialize AndroidStorageManager"
    }
}
