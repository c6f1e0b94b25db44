// Stand-in for the `Firebase.messaging` extension of firebase-messaging (not served by the registries here).
package com.google.firebase.messaging

import com.google.firebase.Firebase

val Firebase.messaging: FirebaseMessaging
    get() = FirebaseMessaging.getInstance()
