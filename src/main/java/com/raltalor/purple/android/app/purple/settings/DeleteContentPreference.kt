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
import com.raltalor.purple.android.app.purple.AttrIds
import com.raltalor.purple.android.app.purple.PurpleBaseActivity
import com.raltalor.purple.android.app.purple.KioskViewIds
import com.raltalor.purple.android.app.purple.LayoutIds
import com.raltalor.purple.android.content.ContentManager
import com.raltalor.purple.android.kiosk.purple.DownloadableIssueService
import com.raltalor.purple.android.ui.util.toActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import javax.inject.Inject
import mu.KLogging

class DeleteContentPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = AttrIds.deleteContentPreferenceStyle,
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes), AdapterView.OnItemSelectedListener {

    @Inject
    lateinit var contentManager: ContentManager

    @Inject
    lateinit var downloadableIssueService: DownloadableIssueService

    init {
        isPersistent = false
        registerWithActivity(context)
        layoutResource = LayoutIds.deleteContentPreference
        widgetLayoutResource = LayoutIds.deleteContentPreferenceWidget
    }

    private fun registerWithActivity(context: Context) {
        val activity = context.toActivity()
        com.google.common.base.n.n(activity is PurpleBaseActivity, "Cannot use outside of PurpleBaseActivity")
        (activity as PurpleBaseActivity).activityComponent.inject(this)
    }

    private var spinner: Spinner? = null
    private var deleteButton: Button? = null

    private lateinit var storagesAdapter: StoragesAdapter

    private var savedBundle: Bundle? = null
    private val disposables = CompositeDisposable()

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        holder.itemView.setOnClickListener(null)
        holder.itemView.isClickable = false

        storagesAdapter = StoragesAdapter(context).apply {
            val spinnerResId = LayoutIds.storageSpinnerItem
            // Sets the layout resource to create the drop down views.
            setDropDownViewResource(spinnerResId)
            setViewResource(spinnerResId)
        }

        spinner = holder.itemView.findViewById<Spinner>(KioskViewIds.storageSpinner).apply {
            onItemSelectedListener = this@DeleteContentPreference
            adapter = storagesAdapter
        }

        deleteButton = holder.itemView.findViewById<Button>(KioskViewIds.deleteButton).apply {
            isEnabled = false
            setOnClickListener {
                val activity = context.toActivity()
                val fragmentManager = (activity as FragmentActivity).supportFragmentManager
                spinner?.run {
                    val storage = storagesAdapter.getItem(selectedItemPosition).value
                    DeleteContentDialogFragment.newInstance(storage)
                            .showAllowingStateLoss(fragmentManager, DeleteContentDialogFragment.TAG)
                }
            }
        }

        disposables.clear()
        val observable = contentManager.getAvailableStorages()
                .toStorageUsageInfos(contentManager, downloadableIssueService)
        val storagesSubscription = observable.observeOn(AndroidSchedulers.mainThread()).subscribeBy(onNext = {
            setStorages(it)
            updateDeleteButton()
            savedBundle?.run {
                selectStorageFromState(this)
            }
        })
        disposables.add(storagesSubscription)
    }

    override fun onDetached() {
        disposables.clear()
        super.onDetached()
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state != null) {
            val bundle = state as Bundle
            super.onRestoreInstanceState(bundle.getParcelable("superState"))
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
            val pos = storagesAdapter.items.indexOfFirst { it.value.id == id }
            spinner?.setSelection(Math.max(pos, 0))
        }
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        if (parent.id == KioskViewIds.storageSpinner) {
            updateDeleteButton()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }

    private fun updateDeleteButton() {
        spinner?.run {
            val storageCount = adapter?.count ?: 0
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
        storagesAdapter.clear()
        storagesAdapter.addAll(storages)
        storagesAdapter.notifyDataSetChanged()
    }

    companion object : KLogging()
}
