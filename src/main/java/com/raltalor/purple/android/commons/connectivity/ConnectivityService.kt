package com.raltalor.purple.android.commons.connectivity

import android.Manifest
import androidx.annotation.RequiresPermission

/**
 * Observes device network status
 */
interface ConnectivityService {

    /**
     * Adds the [ConnectivityListener]
     */
    fun addListener(connectivityListener: ConnectivityListener)

    /**
     * Removes the [ConnectivityListener]
     */
    fun removeListener(connectivityListener: ConnectivityListener): Boolean

    /**
     * @return `true` if the device is connected to a WIFI network
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    fun isWifiConnected(): Boolean

    /**
     * @return `true` if the device is connected to any network
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    fun isConnected(): Boolean

}
