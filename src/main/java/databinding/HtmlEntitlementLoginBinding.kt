/*
 * Binds the entitlement login layout: inflate creates it and passes the root to bind, which casts
 * it to FrameLayout and finds the web view and progress container by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.raltalor.purple.android.R
import com.raltalor.purple.android.ui.web.PurpleWebView

/**
 * View binding of res/layout/html_entitlement_login.xml.
 */
class HtmlEntitlementLoginBinding private constructor(
    val root: FrameLayout,
    val webView: PurpleWebView,
    val containerProgress: FrameLayout
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): HtmlEntitlementLoginBinding {
            // attachToRoot is false here, so the parent only supplies layout params; the optional
            // add below attaches the view.
            val root = inflater.inflate(R.layout.html_entitlement_login, parent, false)
            if (attachToParent) {
                parent?.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): HtmlEntitlementLoginBinding = HtmlEntitlementLoginBinding(
            view as FrameLayout,
            view.findViewById(R.id.web_view),
            view.findViewById(R.id.container_progress)
        )
    }
}
