/*
 * Logs exceptions and warnings with a UTC timestamp prefix to the local logger. Each message also
 * goes to Crashlytics when Firebase is initialised for the stored application and a Crashlytics
 * component is registered. Until setApplication receives a non-null application, messages reach
 * only the local logger.
 */
package com.raltalor.purple.android.app

import android.app.Application
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.FirebaseApp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import mu.KLogging

object CrashReportManager : KLogging() {

    private var application: Application? = null

    private fun currentTimestamp(): String {
        // Timestamps have minute precision with no seconds, and the quoted Z is only correct
        // because the zone is forced to UTC below.
        val iso8601TimeFormat = "yyyy-MM-dd'T'HH:mm'Z'" // "T" and "Z" literals
        val sdf = SimpleDateFormat(iso8601TimeFormat, Locale.ENGLISH)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(Date())
    }

    private fun isFirebaseInitialized(application: Application?): Boolean = application != null && FirebaseApp.getApps(application).any()

    private fun isCrashlyticsEnabled(application: Application?): Boolean {
        val firebaseInitialized = isFirebaseInitialized(application)
        return firebaseInitialized && FirebaseApp.getInstance()[FirebaseCrashlytics::class.java] != null
    }

    /**
     * Both log methods share this object's lock, so concurrent callers format and send their
     * messages one at a time.
     */
    @Synchronized
    fun logException(warning: String, e: Throwable) {
        val message = "${currentTimestamp()} $warning"
        logger.error(e) { message }

        if (isCrashlyticsEnabled(application)) {
            val instance = FirebaseCrashlytics.getInstance()
            instance.log(message)
            instance.recordException(e)
        }
    }

    @Synchronized
    fun logWarning(warning: String) {
        val message = "${currentTimestamp()} $warning"
        logger.warn { message }

        if (isCrashlyticsEnabled(application)) {
            FirebaseCrashlytics.getInstance().log(message)
        }
    }

    fun setApplication(newApplication: Application?) {
        this.application = newApplication
    }
}
