/*
 * Checks one runtime permission against the application context; it answers true only when the
 * permission is granted and false otherwise.
 */
package com.raltalor.purple.android.core

import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import javax.inject.Inject

/**
 * Tells which runtime permissions the app holds.
 */
class PermissionManager @Inject constructor(private val application: Application) {

    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(application, permission) == PackageManager.PERMISSION_GRANTED
}
