/*
 * Binds the web fragment layout: inflate creates it and passes the root to bind, which casts it to
 * LinearLayout and finds the progress bar, web view, bottom toolbar container and bottom toolbar
 * by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.raltalor.purple.android.R
import com.raltalor.purple.android.ui.EqualWidthToolbar
import com.raltalor.purple.android.ui.web.PurpleWebView

/**
 * View binding of res/layout/web_fragment.xml.
 */
class WebFragmentBinding private constructor(
    val root: LinearLayout,
    val progressBar: ProgressBar,
    val webView: PurpleWebView,
    val containerToolbarInappBrowserBottom: FrameLayout,
    val toolbarInappBrowserBottom: EqualWidthToolbar
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): WebFragmentBinding {
            // Inflated without attaching, so the parent only supplies layout params; when
            // attachToParent is true the view is added by hand, and a null parent skips the add.
            val root = inflater.inflate(R.layout.web_fragment, parent, false)
            if (attachToParent) {
                parent?.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): WebFragmentBinding = WebFragmentBinding(
            view as LinearLayout,
            view.findViewById(R.id.progress_bar),
            view.findViewById(R.id.web_view),
            view.findViewById(R.id.container_toolbar_inapp_browser_bottom),
            view.findViewById(R.id.toolbar_inapp_browser_bottom)
        )
    }
}
