/*
 * A settings row that lets the user pick a storage location in a spinner and open a dialog that
 * deletes downloaded content from it. Construction injects the content manager and issue service
 * from the hosting activity. Each bind rebuilds the adapter, wires the spinner and delete button,
 * and subscribes on the main thread to per-storage usage info. Each emission refills the adapter,
 * re-evaluates the button and re-applies any restored selection. The selected storage id is saved
 * in a Bundle beside the superclass state and held until storage data arrives.
 */
package com.raltalor.purple.android.app.purple.settings

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.google.common.base.Preconditions
import com.raltalor.purple.android.HasPurpleActivityComponent
import com.raltalor.purple.android.R
import com.raltalor.purple.android.content.manager.api.ContentManager
import com.raltalor.purple.android.ui.findActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import issues.DownloadableIssueService
import javax.inject.Inject
import kotlinx.coroutines.rx2.rxSingle
import mu.KLogging

class DeleteContentPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.deleteContentPreferenceStyle,
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes), AdapterView.OnItemSelectedListener {

    @Inject
    lateinit var contentManager: ContentManager

    @Inject
    lateinit var downloadableIssueService: DownloadableIssueService

    init {
        // Nothing is written to shared preferences; the selection survives only through instance
        // state.
        isPersistent = false
        // Injection has to happen here, before onBindViewHolder reads contentManager and
        // downloadableIssueService.
        registerWithActivity(context)
        layoutResource = R.layout.delete_content_preference
        widgetLayoutResource = R.layout.delete_content_preference_widget
    }

    private fun registerWithActivity(context: Context) {
        val activity = findActivity(context)
        // checkArgument throws IllegalArgumentException when the context's activity does not
        // implement HasPurpleActivityComponent.
        Preconditions.checkArgument(activity is HasPurpleActivityComponent, "Cannot use outside of PurpleBaseActivity")
        (activity as HasPurpleActivityComponent).purpleActivityComponent.inject(this)
    }

    private var spinner: Spinner? = null
    private var deleteButton: Button? = null

    private lateinit var storagesAdapter: StoragesAdapter

    private var savedBundle: Bundle? = null
    private val disposables = CompositeDisposable()

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // Clearing the listener and clickability stops a tap on the row from acting; only the
        // delete button does.
        holder.itemView.setOnClickListener(null)
        holder.itemView.isClickable = false

        // A new adapter is built on every bind, so items from an earlier bind are dropped until
        // the subscription refills it.
        storagesAdapter = StoragesAdapter(context).apply {
            val spinnerResId = R.layout.storage_spinner_item
            // Sets the layout resource to create the drop down views.
            setDropDownViewResource(spinnerResId)
            setViewResource(spinnerResId)
        }

        spinner = holder.itemView.findViewById<Spinner>(R.id.storage_spinner).apply {
            onItemSelectedListener = this@DeleteContentPreference
            adapter = storagesAdapter
        }

        deleteButton = holder.itemView.findViewById<Button>(R.id.delete_button).apply {
            // Stays disabled until the first storage list arrives and updateDeleteButton decides.
            isEnabled = false
            setOnClickListener {
                val activity = findActivity(context)
                val fragmentManager = (activity as FragmentActivity).supportFragmentManager
                spinner?.run {
                    val storage = storagesAdapter.getItem(selectedItemPosition).value
                    DeleteContentDialogFragment.newInstance(storage)
                            .showAllowingStateLoss(fragmentManager, DeleteContentDialogFragment.TAG)
                }
            }
        }

        // Drops the subscription from a previous bind, so only one stream writes into the current
        // views.
        disposables.clear()
        val observable = rxSingle { contentManager.getAvailableStorages() }
                .toStorageUsageInfos(contentManager, downloadableIssueService)
        val storagesSubscription = observable.observeOn(AndroidSchedulers.mainThread()).subscribeBy(onNext = {
            setStorages(it)
            updateDeleteButton()
            savedBundle?.run {
                // savedBundle is never cleared, so every later emission also reselects the saved
                // storage.
                selectStorageFromState(this)
            }
        }, onError = {
            logger.error(it) { "Failed to load storage usage info" }
        })
        disposables.add(storagesSubscription)
    }

    override fun onDetached() {
        // Stops storage updates once the preference leaves the hierarchy.
        disposables.clear()
        super.onDetached()
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state != null) {
            // The cast relies on the state coming from onSaveInstanceState below, which always
            // returns a Bundle.
            val bundle = state as Bundle
            super.onRestoreInstanceState(bundle.getParcelable("superState"))
            // Kept rather than applied now, because the adapter may still be empty; the
            // subscription applies it once storages load.
            savedBundle = bundle
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val bundle = Bundle()
        bundle.putParcelable("superState", superState)
        val sourceId = spinner?.run {
            // A position of -1 means nothing is selected, so no "source" key is written.
            if (selectedItemPosition < 0) {
                null
            } else {
                storagesAdapter.getItem(selectedItemPosition).value.id
            }
        }
        if (sourceId != null) {
            bundle.putString("source", sourceId)
        }
        return bundle
    }

    private fun selectStorageFromState(bundle: Bundle) {
        val id = bundle.getString("source")
        if (id != null) {
            // indexOfFirst gives -1 when the saved id is no longer listed; max then falls back to
            // the first entry.
            val pos = storagesAdapter.items.indexOfFirst { it.value.id == id }
            spinner?.setSelection(Math.max(pos, 0))
        }
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        if (parent.id == R.id.storage_spinner) {
            updateDeleteButton()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }

    private fun updateDeleteButton() {
        spinner?.run {
            val storageCount = adapter?.count ?: 0
            // Example: with 3 storages and position 1 selected, the button is enabled only if
            // storage 1 has at least one downloaded issue.
            deleteButton?.isEnabled = if (selectedItemPosition == -1) {
                false
            } else {
                val position = Math.max(selectedItemPosition, 0)
                        .coerceAtMost(storageCount - 1)
                // Disable if there are no downloaded issues
                storagesAdapter.getItem(position).numberOfDownloadedIssues > 0
            }
        }
    }

    private fun setStorages(storages: List<StorageUsageInfo>) {
        // Clear then addAll replaces the whole list instead of appending to it.
        storagesAdapter.clear()
        storagesAdapter.addAll(storages)
        storagesAdapter.notifyDataSetChanged()
    }

    companion object : KLogging()
}
