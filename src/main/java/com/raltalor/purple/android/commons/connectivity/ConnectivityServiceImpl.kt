/*
 * Turns platform connectivity broadcasts into a NetworkState value and listener callbacks.
 * Construction registers the receiver, so updates begin immediately. Each broadcast re-reads the
 * active network and either publishes Disconnected and calls onConnectivityLost, or publishes
 * Connected and calls onConnectivityChanged. isConnected and isWifiConnected query the manager
 * directly instead of the stored state.
 */
package com.raltalor.purple.android.commons.connectivity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.annotation.RequiresPermission
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import mu.KLogging
class ConnectivityServiceImpl(context: Context, private val connectivityManager: ConnectivityManager = connectivityManagerFrom(context)) : ConnectivityService {

    /**
     * Copy-on-write set, so addListener and removeListener can run while updateNetworkState is
     * copying it without a ConcurrentModificationException.
     */
    private val listeners = CopyOnWriteArraySet<ConnectivityListener>()

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    private fun currentNetworkInfo(): NetworkInfo? = connectivityManager.activeNetworkInfo

    private fun isNetworkConnected(networkInfo: NetworkInfo): Boolean {
        return (networkInfo.state == NetworkInfo.State.CONNECTED)
    }

    private fun isWifiNetwork(networkInfo: NetworkInfo): Boolean {
        return networkInfo.type == ConnectivityManager.TYPE_WIFI
    }

    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The intent's extras are ignored, and the current network is re-queried instead.
            this@ConnectivityServiceImpl.updateNetworkState()
        }
    }

    /**
     * Holds Disconnected until the first broadcast is handled.
     */
    private val mutableState = MutableStateFlow<NetworkState>(NetworkState.Disconnected)

    @Suppress("unused")
    private val state: StateFlow<NetworkState>

    init {
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        context.applicationContext.registerReceiver(connectivityReceiver,
                filter)
        state = mutableState.asStateFlow()
    }

    private fun updateNetworkState() {
        val networkInfo = currentNetworkInfo()
        // A null result means there is no active network, and an active network that is not
        // connected is treated the same way.
        if (networkInfo == null || !networkInfo.isConnected) {
            mutableState.value = NetworkState.Disconnected
            // Listeners hear onConnectivityLost on every broadcast that finds no connection, so
            // they can get repeated loss reports.
            val notifiedListeners = HashSet(listeners)
            for (connectivityListener in notifiedListeners) {
                connectivityListener.onConnectivityLost()
            }
        } else {
            val openListeners = HashSet(listeners)
            // The state is published before listeners run, and each listener receives the same
            // mapped type.
            val networkType = NetworkType.fromValue(networkInfo.type)
            mutableState.value = NetworkState.Connected(networkType)
            for (connectivityListener in openListeners) {
                connectivityListener.onConnectivityChanged(networkType)
            }
        }
    }

    override fun addListener(connectivityListener: ConnectivityListener) {
        // A listener is held at most once, so adding it again does nothing.
        if (!listeners.contains(connectivityListener)) {
            listeners.add(connectivityListener)
        }
    }

    override fun removeListener(connectivityListener: ConnectivityListener): Boolean {
        // Returns false when the listener was never added or was already removed.
        return listeners.remove(connectivityListener)
    }

    @Suppress("unused")
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    override fun isWifiConnected(): Boolean {
        // The Wi-Fi check only runs after isConnected has found a connected active network.
        return (isConnected() && isWifiNetwork(currentNetworkInfo()!!))
    }

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    override fun isConnected(): Boolean {
        val networkInfo = currentNetworkInfo()
        // Only State.CONNECTED counts, so a network that is still CONNECTING reports false.
        return networkInfo != null && isNetworkConnected(networkInfo)
    }

    companion object : KLogging() {
        /**
         * Resolves the manager through the application context, the same context the receiver is
         * registered on.
         */
        fun connectivityManagerFrom(context: Context): ConnectivityManager {
            return context.applicationContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }
    }
}
