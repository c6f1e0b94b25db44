package com.raltalor.purple.android.ui

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.raltalor.purple.android.R
import com.raltalor.purple.android.actionurls.ActionUrlManager
import com.raltalor.purple.android.config.SettingsStore
import com.raltalor.purple.android.content.manager.database.Storage
import com.raltalor.purple.android.kiosk.KioskContext
import com.raltalor.purple.android.kiosk.OpenContentParams
import com.raltalor.purple.android.status.AppStatusChecker
import com.raltalor.purple.android.tracking.TrackingManager
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import javax.inject.Inject
import persistence.AppConfiguration
import settings.PrefKeys

/**
 * Base class of the app's activities: the services their screens share, the storage dialogs, and a new check of the app
 * status each time the user returns to the activity.
 */
abstract class PurpleBaseActivity : AppCompatActivity() {

    @Inject
    lateinit var appConfiguration: AppConfiguration

    @Inject
    lateinit var kioskContext: KioskContext

    @Inject
    lateinit var trackingService: TrackingManager

    @Inject
    lateinit var actionUrlManager: ActionUrlManager

    @Inject
    lateinit var appStatusChecker: AppStatusChecker

    @Inject
    lateinit var settingsStore: SettingsStore

    protected val diagnostics = ActivityDiagnostics()

    /**
     * Opens the content that [params] name; true when it was opened.
     */
    abstract suspend fun openContent(params: OpenContentParams, urlLoordParams: Bundle): Boolean

    fun showStorageWarning() {
        DefaultStorageMissingDialogFragment.newInstance().show(supportFragmentManager, DefaultStorageMissingDialogFragment.logTag)
    }

    /**
     * Lets the user choose the storage that content is downloaded to.
     */
    fun showStorageSelection(storages: List<Storage>) {
        AlertDialog.Builder(this, R.style.ui_AlertDialog)
            .setItems(storages.map { it.directory }.toTypedArray()) { dialog, which ->
                settingsStore.putString(PrefKeys.CHOOSE_STORAGE_DEFAULT, storages[which].id)
                dialog.dismiss()
            }
            .setCancelable(false)
            .show()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onRestart() {
        super.onRestart()
        appStatusChecker.checkAppStatus(this)
    }
}
