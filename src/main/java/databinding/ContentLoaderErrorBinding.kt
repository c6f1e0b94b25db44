/*
 * Binds the content loader error layout, whose root is itself the web view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.raltalor.purple.android.ui.web.PurpleWebView
import com.raltalor.purple.android.R

/**
 * View binding of res/layout/content_loader_error.xml.
 */
class ContentLoaderErrorBinding private constructor(
    val root: PurpleWebView,
    val webView: PurpleWebView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ContentLoaderErrorBinding {
            val root = inflater.inflate(R.layout.content_loader_error, parent, false)
            if (attachToParent) {
                parent?.addView(root)
            }
            return bind(root)
        }

        /**
         * bind casts the one view twice, so root and webView are the same PurpleWebView, and any
         * other root type throws ClassCastException.
         */
        @JvmStatic
        fun bind(view: View): ContentLoaderErrorBinding = ContentLoaderErrorBinding(view as PurpleWebView, view as PurpleWebView)
    }
}
