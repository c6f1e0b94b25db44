/*
 * Spinner adapter that inflates its own rows for both the closed spinner and the drop-down, each
 * with a separately settable layout. Each row is filled with the name of the storage's type and a
 * plural text made of the issue count and the free space.
 */
package com.raltalor.purple.android.app.purple.settings

import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.raltalor.purple.android.R
import com.raltalor.purple.android.content.manager.database.StorageType

/**
 * The storages of the storage spinners of the settings screen: each with its downloaded issues and free space.
 */
class StoragesAdapter(context: Context) : ArrayAdapter<StorageUsageInfo>(context, R.layout.storage_spinner_item) {

    /**
     * Layout of the closed spinner; dropDownResource holds the layout that getDropDownView
     * inflates.
     */
    @LayoutRes
    private var viewResource = R.layout.storage_spinner_item

    @LayoutRes
    private var dropDownResource = R.layout.storage_spinner_item

    /**
     * Relies on the adapter holding no null items, since !! throws on one.
     */
    val items: List<StorageUsageInfo>
        get() = (0 until count).map { getItem(it)!! }

    fun getStorages(): List<StorageUsageInfo> = items

    fun setViewResource(@LayoutRes resource: Int) {
        viewResource = resource
    }

    fun setDropDownLayoutResource(@LayoutRes resource: Int) {
        dropDownResource = resource
        setDropDownViewResource(resource)
    }

    /**
     * Overridden so that a direct call of the ArrayAdapter method also updates dropDownResource,
     * which getDropDownView inflates.
     */
    override fun setDropDownViewResource(resource: Int) {
        dropDownResource = resource
        super.setDropDownViewResource(resource)
    }

    /**
     * A recycled row is only rebound, not inflated again.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        bind(position, convertView ?: LayoutInflater.from(context).inflate(viewResource, parent, false))

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        bind(position, convertView ?: LayoutInflater.from(context).inflate(dropDownResource, parent, false))

    private fun bind(position: Int, view: View): View {
        val usage = getItem(position)!!
        // Any type other than INTERNAL is shown with the external name.
        val name = context.getString(
            if (usage.storage.type == StorageType.INTERNAL) R.string.settings_storage_internal else R.string.settings_storage_external
        )
        view.findViewById<TextView>(R.id.storage_name).text = name
        // The issue count selects the plural form and is also its first format argument; the free
        // space is formatted as a short size such as 1.5 GB.
        view.findViewById<TextView>(R.id.storage_usage).text = context.resources.getQuantityString(
            R.plurals.settings_storage_usage,
            usage.numberOfDownloadedIssues,
            usage.numberOfDownloadedIssues,
            Formatter.formatShortFileSize(context, usage.bytesAvailable())
        )
        return view
    }
}
