package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.raltalor.purple.android.R

/**
 * View binding of res/layout/notice_item.xml.
 */
class NoticeItemBinding private constructor(
    val root: LinearLayout,
    val noticeName: TextView,
    val noticeCopyright: TextView,
    val noticeUrl: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): NoticeItemBinding {
            // Inflating with the parent but without attaching gives the root the parent's layout
            // params, so a caller that attaches the view later can pass false.
            val root = inflater.inflate(R.layout.notice_item, parent, false)
            if (attachToParent) {
                parent?.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): NoticeItemBinding = NoticeItemBinding(
            view as LinearLayout,
            view.findViewById(R.id.notice_name),
            view.findViewById(R.id.notice_copyright),
            view.findViewById(R.id.notice_url)
        )
    }
}
