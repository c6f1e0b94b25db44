package com.raltalor.purple.android.commons.connectivity

import android.net.ConnectivityManager

enum class NetworkType {

    /**
     * The network is a Bluetooth network.
     */
    TYPE_BLUETOOTH,

    /**
     * The network is a ethernet network.
     */
    TYPE_ETHERNET,

    /**
     * The network is a mobile network.
     */
    TYPE_MOBILE,

    /**
     * The network is a Wifi network.
     */
    TYPE_WIFI,

    /**
     * The network is a WIMAX network.
     */
    TYPE_WIMAX,

    /**
     * The network is not from an identified provider.
     */
    OTHER;

    companion object {
        /**
         * Mapping of [ConnectivityManager] network types to application model
         */
        @JvmStatic
        fun fromValue(connectivityManagerNetworkType: Int): NetworkType {
            return when (connectivityManagerNetworkType) {
                ConnectivityManager.TYPE_BLUETOOTH -> TYPE_BLUETOOTH
                ConnectivityManager.TYPE_ETHERNET -> TYPE_ETHERNET
                ConnectivityManager.TYPE_MOBILE -> TYPE_MOBILE
                ConnectivityManager.TYPE_WIFI -> TYPE_WIFI
                ConnectivityManager.TYPE_WIMAX -> TYPE_WIMAX
                else -> OTHER
            }
        }
    }
}
