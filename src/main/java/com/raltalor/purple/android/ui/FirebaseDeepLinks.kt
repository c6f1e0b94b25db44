package com.raltalor.purple.android.ui

import android.app.Activity
import android.net.Uri
import firebase.FirebaseService

/**
 * The deep link of the Firebase Dynamic Link that opened [activity] (the link's `link` parameter), when Firebase is on.
 */
fun getFirebaseDeepLink(activity: Activity, firebaseService: FirebaseService): Uri? {
    if (!firebaseService.isInitialized()) {
        return null
    }
    return activity.intent?.data?.getQueryParameter("link")?.let { Uri.parse(it) }
}
