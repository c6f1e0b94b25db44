package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raltalor.purple.android.R

/**
 * View binding of res/layout/app_info.xml.
 */
class AppInfoBinding private constructor(
    val root: LinearLayout,
    val versionInformation: TextView,
    val copyrightNotice: TextView,
    val noticesList: RecyclerView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AppInfoBinding {
            // The parent is passed only so that the root gets layout params from it; attaching is
            // done by hand below, and nothing is attached when parent is null.
            val root = inflater.inflate(R.layout.app_info, parent, false)
            if (attachToParent) {
                parent?.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): AppInfoBinding = AppInfoBinding(
            view as LinearLayout,
            view.findViewById(R.id.version_information),
            view.findViewById(R.id.copyright_notice),
            view.findViewById(R.id.notices_list)
        )
    }
}
