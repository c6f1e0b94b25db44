/*
 * Binds the splash layout: inflate creates the view tree and passes its root to bind, which casts
 * it to FrameLayout and finds the splash image, progress indicator and consent screen container by
 * id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.raltalor.purple.android.R

/**
 * View binding of res/layout/fragment_splash.xml.
 */
class FragmentSplashBinding private constructor(
    val root: FrameLayout,
    val splashImage: ImageView,
    val progressIndicator: ProgressBar,
    val consentScreenContainer: FrameLayout
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSplashBinding {
            val root = inflater.inflate(R.layout.fragment_splash, parent, false)
            if (attachToParent) {
                // Reached only when attachToParent is true; with a null parent the view stays
                // unattached but is still returned.
                parent?.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): FragmentSplashBinding = FragmentSplashBinding(
            view as FrameLayout,
            view.findViewById(R.id.splash_image),
            view.findViewById(R.id.progress_indicator),
            view.findViewById(R.id.consent_screen_container)
        )
    }
}
