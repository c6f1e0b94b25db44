/*
 * Callback contract for reacting when the network drops or changes type.
 */
package com.raltalor.purple.android.commons.connectivity

interface ConnectivityListener {

    fun onConnectivityLost()

    fun onConnectivityChanged(networkType: NetworkType)

}
