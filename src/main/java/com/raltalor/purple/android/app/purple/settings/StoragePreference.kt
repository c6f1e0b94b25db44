package com.raltalor.purple.android.app.purple.settings

import android.content.Context
import android.util.AttributeSet
import androidx.preference.DropDownPreference
import com.google.common.base.Preconditions
import com.raltalor.purple.android.HasPurpleActivityComponent
import com.raltalor.purple.android.R
import com.raltalor.purple.android.config.SettingsStore
import com.raltalor.purple.android.content.manager.api.ContentManager
import com.raltalor.purple.android.content.manager.database.Storage
import com.raltalor.purple.android.ui.findActivity
import com.raltalor.purple.android.ui.settings.SettingsManagerDataStore
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import issues.DownloadableIssueService
import javax.inject.Inject
import kotlinx.coroutines.rx2.rxMaybe
import kotlinx.coroutines.rx2.rxSingle
import mu.KLogging
import settings.PrefKeys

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
    lateinit var settingsManager: SettingsStore

    @Inject
    lateinit var settingsManagerDataStore: SettingsManagerDataStore

    @Inject
    lateinit var contentManager: ContentManager

    @Inject
    lateinit var downloadableIssueService: DownloadableIssueService

    /**
     * Assigned by createAdapter while the DropDownPreference constructor runs. It is lateinit with
     * no initializer, so the subclass initialization that follows leaves it in place.
     */
    private lateinit var storagesAdapter: StoragesAdapter

    private val disposables = CompositeDisposable()

    /**
     * Runs after the super constructor, so the injected fields and the adapter already exist.
     * blockingFirst holds the calling thread until the first list arrives, and throws if the
     * stream fails or is empty.
     */
    init {
        // The value is read and written through settingsManagerDataStore instead of the default
        // SharedPreferences.
        preferenceDataStore = settingsManagerDataStore
        layoutResource = R.layout.preference_selection_spinner

        // load the storages synchronously for the first render
        refreshStorages(
            ManageablePackagesProvider
                .getStorageUsageInfos(rxSingle { contentManager.getStorages() }, contentManager, downloadableIssueService)
                .blockingFirst()
        )
    }

    internal fun refreshStorages(storageUsageInfos: List<StorageUsageInfo>) {
        storagesAdapter.clear()
        storagesAdapter.addAll(storageUsageInfos)
        storagesAdapter.notifyDataSetChanged()
    }

    private fun bindToActivity(context: Context) {
        val activity = findActivity(context)
        // Throws IllegalArgumentException unless the activity provides purpleActivityComponent, so
        // this preference only works inside such activities.
        Preconditions.checkArgument(activity is HasPurpleActivityComponent, "Cannot use outside of PurpleBaseActivity")
        (activity as HasPurpleActivityComponent).purpleActivityComponent.inject(this)
    }

    /**
     * Entries and values are both storage ids in adapter order, so the shown label equals the
     * stored value and index i matches in both arrays.
     */
    override fun getEntries(): Array<CharSequence> =
        storagesAdapter.items.map { it.storage.id }.toTypedArray()

    override fun getEntryValues(): Array<CharSequence> =
        storagesAdapter.items.map { it.storage.id }.toTypedArray()

    override fun onAttached() {
        super.onAttached()

        // always reload when attached
        disposables += ManageablePackagesProvider
            .getStorageUsageInfos(rxSingle { contentManager.getStorages() }, contentManager, downloadableIssueService)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = { storageUsageInfos -> refreshStorages(storageUsageInfos) },
                onError = { error -> logger.error(error) { "Error loading storages: $error" } }
            )
    }

    override fun onDetached() {
        // Uses clear rather than dispose, so the same CompositeDisposable can take the next
        // onAttached subscription.
        disposables.clear()
        super.onDetached()
    }

    // without a chosen storage the first one is shown and taken, as IssueContentManager.getDefaultStorage() takes
    // it; the spinner would otherwise choose it while the settings list is laid out
    override fun onSetInitialValue(defaultValue: Any?) {
        super.onSetInitialValue(defaultValue ?: storagesAdapter.items.firstOrNull()?.storage?.id)
    }

    override fun createAdapter(): StoragesAdapter {
        // called from the DropDownPreference constructor, so the dependencies are injected here
        bindToActivity(context)
        storagesAdapter = StoragesAdapter(context)
        return storagesAdapter
    }

    override fun setValue(value: String?) {
        super.setValue(value)
        if (value != null) {
            // An id with no storage emits nothing. An unavailable storage leaves the reset flag
            // unchanged.
            rxMaybe { contentManager.getStorage(value) }
                .subscribe(
                    { storage: Storage ->
                        val storageAvailable = rxSingle { contentManager.isStorageAvailable(storage) }.blockingGet()
                        if (storageAvailable) {
                            // reset download path flag
                            settingsManager.putBoolean(PrefKeys.RESET_STORAGE_PATH, false)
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
