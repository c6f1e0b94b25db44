package com.raltalor.purple.android.rating

import android.app.Application
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.raltalor.purple.android.R
import com.raltalor.purple.android.status.AppStatusManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import mu.KLogging
import persistence.PersistentDataService

/**
 * Asks the user once to rate the app in the Play Store, after the app was started `R.integer.rating_launches` times.
 * Each process start counts as a launch (the application creates this manager at its start).
 */
@Singleton
class RatingManager @Inject constructor(
    private val application: Application,
    private val persistentDataService: PersistentDataService,
    private val appStatusManager: AppStatusManager
) {

    companion object : KLogging() {
        private const val KEY_LAUNCHES = "rating_launches"
        private const val KEY_ASKED = "rating_asked"
    }

    private val launches = persistentDataService.getLong(KEY_LAUNCHES, 0L) + 1

    init {
        persistentDataService.putLong(KEY_LAUNCHES, launches)
    }

    /** Emits when the user has used the app long enough and was not asked yet. */
    val ratingEvents: Flow<Unit> = flow {
        if (launches >= application.resources.getInteger(R.integer.rating_launches) &&
            !persistentDataService.getBoolean(KEY_ASKED, false)
        ) {
            emit(Unit)
        }
    }

    fun showRatingIfNeeded(activity: FragmentActivity) {
        if (persistentDataService.getBoolean(KEY_ASKED, false)) {
            return
        }
        logger.info { "Asking for a rating after $launches launches" }
        persistentDataService.putBoolean(KEY_ASKED, true)
        AlertDialog.Builder(activity, R.style.ui_AlertDialog)
            .setTitle(R.string.rating_title)
            .setMessage(R.string.rating_message)
            .setPositiveButton(R.string.rating_rate) { _, _ -> activity.startActivity(appStatusManager.playStoreIntent()) }
            .setNegativeButton(R.string.rating_later, null)
            .show()
    }
}
