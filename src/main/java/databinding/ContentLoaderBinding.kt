/*
 * Binds the content loader layout: bind casts the root to FrameLayout, finds the error container
 * and wraps the view with id progress in a nested progress binding.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.raltalor.purple.android.R

/**
 * View binding of res/layout/content_loader.xml.
 */
class ContentLoaderBinding private constructor(
    val root: FrameLayout,
    val progress: PresenterProgressBinding,
    val containerStorytellingError: ViewGroup
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ContentLoaderBinding {
            // Inflated without attaching, so the parent only supplies layout params;
            // attachToParent then adds the view by hand.
            val root = inflater.inflate(R.layout.content_loader, parent, false)
            if (attachToParent) {
                parent?.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): ContentLoaderBinding = ContentLoaderBinding(
            view as FrameLayout,
            PresenterProgressBinding.bind(view.findViewById(R.id.progress)),
            view.findViewById(R.id.container_storytelling_error)
        )
    }
}
