package utils

import android.app.Application
import android.content.Context

/** The application context, for code that has no context of its own. */
lateinit var appContext: Context
    private set

fun initializeAppContext(application: Application) {
    appContext = application
}
