package com.raltalor.purple.android

import android.app.Activity
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import mu.KLogging

/**
 * Navigates only where the navigation graph allows it.
 */
object NavigationHelper : KLogging() {
    /** Navigates with [directions] unless the current destination has no such action or the activity is finishing. */
    fun navigate(navController: NavController, activity: Activity, directions: NavDirections) {
        val action = navController.currentDestination?.getAction(directions.actionId) ?: navController.graph.getAction(directions.actionId)
        if (action == null || activity.isFinishing) {
            logger.warn { "Can't navigate with $directions from ${navController.currentDestination}" }
            return
        }
        navController.navigate(directions)
    }
}
