/*
 * A settings row that lets the user pick a source and a destination storage from two spinners
 * sharing one adapter, then move content between them. Binding the row wires the views and
 * subscribes to a stream of storage usages. Each emission refills the adapter, re-evaluates the
 * move button and reapplies any selection restored from saved state. The button is enabled only
 * when the two selections differ and the source holds manageable packages. A click sums the
 * package sizes and shows either the move dialog or a not-enough-space dialog.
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
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import issues.DownloadableIssueService
import javax.inject.Inject
import kotlinx.coroutines.rx2.rxSingle
import mu.KLogging

class MoveContentPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.moveContentPreferenceStyle,
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes), AdapterView.OnItemSelectedListener {

    companion object : KLogging()

    /**
     * The row itself is not selectable; interaction goes through its child widgets. Injection runs
     * here so the injected fields are set before onBindViewHolder uses them.
     */
    init {
        isSelectable = false
        injectDependencies(context)
        layoutResource = R.layout.move_content_preference
        widgetLayoutResource = R.layout.move_content_preference_widget
    }

    @Inject
    lateinit var contentManager: ContentManager

    @Inject
    lateinit var downloadableIssueService: DownloadableIssueService

    private var sourceSpinner: Spinner? = null

    private var destSpinner: Spinner? = null

    private var moveButton: Button? = null

    /**
     * Assigned only in onBindViewHolder, where a fresh adapter is created on every bind.
     */
    private lateinit var storagesAdapter: StoragesAdapter

    /**
     * Kept because storages load asynchronously after restoration. It is never cleared, so every
     * storage emission reapplies the saved selection.
     */
    private var restoredBundle: Bundle? = null

    /**
     * Cleared on each rebind and on detach, so stale storage subscriptions stop touching views.
     */
    private val disposables = CompositeDisposable()

    private fun injectDependencies(context: Context) {
        val activity = findActivity(context)
        // If the enclosing activity does not implement HasPurpleActivityComponent, checkArgument
        // throws IllegalArgumentException, so the preference fails as soon as it is constructed.
        Preconditions.checkArgument(activity is HasPurpleActivityComponent, "Cannot use outside of PurpleBaseActivity")
        (activity as HasPurpleActivityComponent).purpleActivityComponent.inject(this)
    }

    /**
     * Selections are saved as storage ids rather than positions, because the storage list can
     * change between save and restore. Each id is matched to its current adapter position.
     */
    private fun restoreSelection(bundle: Bundle) {
        val source = bundle.getString("source")
        val dest = bundle.getString("dest")
        val storages = storagesAdapter.getStorages()
        sourceSpinner?.let {
            val position = storages.indexOfFirst { usage ->
                usage.storage().id == source
            }
            it.setSelection(position)
        }
        destSpinner?.let {
            val position = storages.indexOfFirst { usage ->
                usage.storage().id == dest
            }
            it.setSelection(position)
        }
    }

    /**
     * Returns without effect until all three views are bound.
     */
    private fun updateMoveButton() {
        val sourceSpinner = sourceSpinner ?: return
        val destSpinner = destSpinner ?: return
        val moveButton = moveButton ?: return
        val maxIndex = storagesAdapter.count - 1
        // Clamps the source position into the adapter range. For example, with 3 storages a
        // position of -1 becomes 0.
        val index = sourceSpinner.selectedItemPosition.coerceIn(0, maxIndex)
        if (sourceSpinner.selectedItemPosition != destSpinner.selectedItemPosition) {
            // Moving is only possible if the source storage holds any packages
            (sourceSpinner.getItemAtPosition(index) as StorageUsageInfo).let {
                manageablePackages(contentManager, downloadableIssueService, it.storage())
                    .map { packages -> packages.isNotEmpty() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = Throwable::printStackTrace, onSuccess = { sourcePathHasIssues -> moveButton.isEnabled = sourcePathHasIssues })
            }
        } else {
            // Source and destination are the same storage, so there is nothing to move.
            moveButton.isEnabled = false
        }
    }

    /**
     * Defaults apply only to spinners that have no selection yet, so an existing choice survives a
     * refresh.
     */
    private fun populateStorages(storages: List<StorageUsageInfo>) {
        storagesAdapter.clear()
        storagesAdapter.addAll(storages)
        storagesAdapter.notifyDataSetChanged()
        sourceSpinner?.let { source ->
            destSpinner?.let { dest ->
                if (source.selectedItemPosition == -1) {
                    source.setSelection(0)
                }
                if (dest.selectedItemPosition == -1) {
                    // With two or more storages the destination defaults to position 1, so it
                    // differs from the source. With a single storage, 1 % 1 is 0, both spinners
                    // point at it, and the button stays disabled.
                    dest.setSelection(1 % storages.size)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        holder.itemView.apply {
            // Removing the row's click handling leaves taps to the spinners and the button.
            setOnClickListener(null)
            isClickable = false
        }
        val adapter = StoragesAdapter(context).apply {
            setViewResource(R.layout.storage_spinner_item)
            setDropDownLayoutResource(R.layout.storage_spinner_item)
        }
        storagesAdapter = adapter
        sourceSpinner = holder.itemView.findViewById<Spinner>(R.id.move_content_source).apply {
            onItemSelectedListener = this@MoveContentPreference
            this.adapter = adapter
        }
        destSpinner = holder.itemView.findViewById<Spinner>(R.id.move_content_destination).apply {
            onItemSelectedListener = this@MoveContentPreference
            this.adapter = adapter
        }
        moveButton = holder.itemView.findViewById<Button>(R.id.move_content_button).apply {
            // Starts disabled until updateMoveButton has checked the source for packages.
            isEnabled = false
            setOnClickListener {
                val activity = findActivity(context) as FragmentActivity
                sourceSpinner?.let { source ->
                    destSpinner?.let { dest ->
                        val sourceUsage = adapter.getItem(source.selectedItemPosition)
                        val destUsage = adapter.getItem(dest.selectedItemPosition)
                        manageablePackagesWithSize(contentManager, downloadableIssueService, sourceUsage.storage())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(onError = Throwable::printStackTrace) { packagesWithSize ->
                                // Offer the move only if the destination has room for all packages
                                val sizeToMove = packagesWithSize.asSequence().map(Pair<*, Long>::second).sum()
                                // The comparison is strict. For example, packages of 300 and 200
                                // bytes sum to 500, so a destination with exactly 500 bytes
                                // available gets the not-enough-space dialog.
                                if (destUsage.bytesAvailable() > sizeToMove) {
                                    MoveContentDialogFragment
                                        .newInstance(sourceUsage.storage(), destUsage.storage())
                                        .show(activity.supportFragmentManager, MoveContentDialogFragment.TAG)
                                } else {
                                    NotEnoughSpaceDialogFragment.newInstance()
                                        .show(activity.supportFragmentManager, NotEnoughSpaceDialogFragment.TAG)
                                }
                            }
                    }
                }
            }
        }
        // Drops the subscription from any earlier bind, so only the views from this bind get
        // updated.
        disposables.clear()
        // The usage stream can emit more than once. Each emission repopulates the adapter, then
        // updates the button, then reapplies the restored selection.
        disposables += rxSingle { contentManager.getStorages() }
            .storageUsages(contentManager, downloadableIssueService)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = Throwable::printStackTrace, onNext = { storages ->
                populateStorages(storages)
                updateMoveButton()
                restoredBundle?.let { bundle ->
                    restoreSelection(bundle)
                }
            })
    }

    override fun onDetached() {
        // Stops storage updates once the preference leaves the hierarchy.
        disposables.clear()
        super.onDetached()
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state != null) {
            // A non-null state is treated as the Bundle built by onSaveInstanceState. The parent's
            // state is unwrapped from "superState", and the whole bundle is kept for later
            // selection restoring.
            val bundle = state as Bundle
            super.onRestoreInstanceState(bundle.getParcelable("superState"))
            restoredBundle = bundle
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        // The id is null when the spinner is not bound or has nothing selected. A null id is then
        // stored under the key.
        val source = sourceSpinner?.takeIf { it.selectedItemPosition >= 0 }?.let {
            val usage = storagesAdapter.getItem(it.selectedItemPosition)
            usage.storage().id
        }
        val dest = destSpinner?.takeIf { it.selectedItemPosition >= 0 }?.let {
            val usage = storagesAdapter.getItem(it.selectedItemPosition)
            usage.storage().id
        }
        return Bundle().apply {
            putParcelable("superState", superState)
            putString("source", source)
            putString("dest", dest)
        }
    }

    /**
     * Changing either spinner triggers the same recomputation of the move button.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        when (parent.id) {
            R.id.move_content_source,
            R.id.move_content_destination -> updateMoveButton()
        }
    }

    /**
     * Nothing to do; the button keeps its last state.
     */
    override fun onNothingSelected(parent: AdapterView<*>) = Unit
}
