package com.raltalor.purple.android.app.purple.settings

import android.content.Context
import android.util.AttributeSet
import androidx.preference.DropDownPreference
import com.google.common.base.Preconditions
import com.raltalor.purple.android.app.SettingsManager
import com.raltalor.purple.android.app.purple.PurpleBaseActivity
import com.raltalor.purple.android.app.purple.PurpleSettingKeys
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.content.ContentManager
import com.raltalor.purple.android.content.manager.database.StorageEntity
import com.raltalor.purple.android.kiosk.purple.DownloadableIssueService
import com.raltalor.purple.android.util.activity.ActivityResolver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import javax.inject.Inject
import mu.KLogging

class StoragePreference(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
) : DropDownPreference(context, attrs, defStyleAttr, defStyleRes) {

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = R.attr.dialogPreferenceStyle
    ) : this(context, attrs, defStyle, 0)

    @Inject
    lateinit var settingsManager: SettingsManager

    @Inject
    lateinit var settingsManagerDataStore: SettingsManagerDataStore

    @Inject
    lateinit var contentManager: ContentManager

    @Inject
    lateinit var downloadableIssueService: DownloadableIssueService

    private lateinit var storagesAdapter: StoragesAdapter

    private val disposables = CompositeDisposable()

    init {
        preferenceDataStore = settingsManagerDataStore
        A0(R.layout.preference_selection_spinner)

        // load the storages synchronously for the first render
        refreshStorages(
            ManageablePackagesProvider
                .getStorageUsageInfos(contentManager.getStorages(), contentManager, downloadableIssueService)
                .b()
        )
    }

    internal fun refreshStorages(storageUsageInfos: List<StorageUsageInfo>) {
        storagesAdapter.clear()
        storagesAdapter.addAll(storageUsageInfos)
        storagesAdapter.notifyDataSetChanged()
    }

    private fun bindToActivity(context: Context) {
        val activity = ActivityResolver.resolve(context)
        Preconditions.n(activity is PurpleBaseActivity, "Cannot use outside of PurpleBaseActivity")
        (activity as PurpleBaseActivity).activityComponent.inject(this)
    }

    override fun Y0(): Array<CharSequence> =
        storagesAdapter.items.map { it.storage.id }.toTypedArray()

    override fun a1(): Array<CharSequence> =
        storagesAdapter.items.map { it.storage.id }.toTypedArray()

    override fun X() {
        super.X()

        // always reload when attached
        disposables += ManageablePackagesProvider
            .getStorageUsageInfos(contentManager.getStorages(), contentManager, downloadableIssueService)
            .d0(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = { storageUsageInfos -> refreshStorages(storageUsageInfos) }
            )
    }

    override fun d0() {
        disposables.d()
        super.d0()
    }

    override fun createAdapter(): StoragesAdapter {
        // called from the DropDownPreference constructor, so the dependencies are injected here
        bindToActivity(context)
        storagesAdapter = StoragesAdapter(context)
        return storagesAdapter
    }

    override fun d1(value: String?) {
        super.d1(value)
        if (value != null) {
            contentManager.getStorage(value)
                .subscribe(
                    { storage: StorageEntity ->
                        val storageAvailable = contentManager.isStorageAvailable(storage).blockingGet()
                        if (storageAvailable) {
                            // reset download path flag
                            settingsManager.putBoolean(PurpleSettingKeys.resetStoragePath, false)
                        }
                    },
                    { error: Throwable ->
                        logger.error(error) { "Error setting storage path: $error" }
                    }
                )
        }
    }

    companion object : KLogging()
}
