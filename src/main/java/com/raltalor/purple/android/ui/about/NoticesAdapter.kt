package com.raltalor.purple.android.ui.about

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.raltalor.purple.android.commons.utils.ActivityUtils
import databinding.NoticeItemBinding
import de.psdev.licensesdialog.model.Notice
import com.raltalor.purple.android.ui.TextFormatter

class NoticesAdapter(context: Context) : ListAdapter<Notice, NoticesAdapter.NoticeViewHolder>(
    NoticeDiffCallback.diffCallback
) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * This listener is read when a tap happens, not at bind time, so a listener set after rows are
     * bound still gets taps; null makes row taps do nothing.
     */
    private var onNoticeClickListener: ((Notice) -> Unit)? = null

    override fun onBindViewHolder(holder: NoticeViewHolder, position: Int) {
        val notice = getItem(position)
        holder.bind(notice)
        // The listener is set again on every bind so that a recycled row reports the Notice it
        // shows now, not an earlier one.
        holder.itemView.setOnClickListener {
            onNoticeClickListener?.invoke(notice)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoticeViewHolder {
        return NoticeViewHolder.ViewHolderFactory.create(inflater, parent)
    }

    fun setOnNoticeClickListener(listener: ((Notice) -> Unit)?) {
        onNoticeClickListener = listener
    }

    class NoticeViewHolder(private val binding: NoticeItemBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * This runs once per holder, so the underline stays on through every rebind without being
         * set again.
         */
        init {
            binding.noticeUrl.apply {
                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }
        }

        fun bind(notice: Notice) {
            val name = notice.name
            val copyright = notice.copyright
            val url = notice.url
            binding.apply {
                noticeName.text = TextFormatter.format(name)
                if (!copyright.isNullOrBlank()) {
                    noticeCopyright.text = TextFormatter.format(copyright)
                    noticeCopyright.visibility = View.VISIBLE
                } else {
                    noticeCopyright.visibility = View.GONE
                }
                noticeUrl.text = url
                noticeUrl.setOnClickListener {
                    val activity = itemView.context as Activity
                    ActivityUtils.openExternalUrl(activity, url)
                }
            }
        }

        companion object ViewHolderFactory {

            fun create(layoutInflater: LayoutInflater, parent: ViewGroup): NoticeViewHolder {
                val binding = NoticeItemBinding.inflate(layoutInflater, parent, false)
                return NoticeViewHolder(binding)
            }
        }
    }
}
