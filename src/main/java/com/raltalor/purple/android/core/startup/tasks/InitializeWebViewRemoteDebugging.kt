/*
 * Startup task that, in debuggable builds only, turns on WebView remote debugging on the main
 * thread while an empty StrictMode VM policy is in force.
 */
package com.raltalor.purple.android.core.startup.tasks

import android.app.Application
import android.content.pm.ApplicationInfo
import android.os.StrictMode
import android.webkit.WebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.startup.StartupTask

class InitializeWebViewRemoteDebugging(
    private val application: Application,
) : StartupTask("InitializeWebViewRemoteDebugging") {

    override suspend fun run() {
        // Masking the flags with FLAG_DEBUGGABLE before comparing means only that bit decides the
        // check, whatever other application flags are set.
        if (application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE == ApplicationInfo.FLAG_DEBUGGABLE) {
            withContext(Dispatchers.Main) {
                // Relax the VM policy while enabling debugging, then restore it
                val vmPolicy = StrictMode.getVmPolicy()
                StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
                WebView.setWebContentsDebuggingEnabled(true)
                StrictMode.setVmPolicy(vmPolicy)
            }
        }
    }
}
