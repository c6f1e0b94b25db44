package com.raltalor.purple.android.ui.about

import androidx.recyclerview.widget.DiffUtil
import de.psdev.licensesdialog.model.Notice

object NoticeDiffCallback {

    val diffCallback = object : DiffUtil.ItemCallback<Notice>() {
        override fun areItemsTheSame(oldItem: Notice, newItem: Notice): Boolean {
            return oldItem.name == newItem.name
        }

        // A change in any other field, such as the full license text under an unchanged license
        // name, is not detected.
        override fun areContentsTheSame(oldItem: Notice, newItem: Notice): Boolean {
            return oldItem.copyright == newItem.copyright &&
                oldItem.url == newItem.url &&
                oldItem.license.name == newItem.license.name
        }
    }
}
