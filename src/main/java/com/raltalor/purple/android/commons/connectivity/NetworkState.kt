/*
 * Two-case connectivity value: Disconnected, or Connected with its network type. toString prints
 * the class name or Online(type=...).
 */
package com.raltalor.purple.android.commons.connectivity

sealed class NetworkState {

    override fun toString(): String {
        return javaClass.simpleName
    }

    object Disconnected : NetworkState()

    data class Connected(private val networkType: NetworkType) : NetworkState() {

        override fun toString(): String {
            return "Online(type=$networkType)"
        }
    }
}
