/*
 * Binds the presenter progress layout from an existing view; that view is kept untyped as the
 * container, so any view type may be the root.
 */
package databinding

import android.view.View
import android.widget.ProgressBar
import com.raltalor.purple.android.R

/**
 * View binding of res/layout/presenter_progress.xml.
 */
class PresenterProgressBinding private constructor(
    val containerProgress: View,
    val progressBar: ProgressBar
) {
    companion object {
        @JvmStatic
        fun bind(view: View): PresenterProgressBinding = PresenterProgressBinding(
            view,
            view.findViewById(R.id.progress_bar)
        )
    }
}
