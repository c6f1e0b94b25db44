/*
 * Inflates the app menu layout and holds typed references to its drawer, coordinator, app bar,
 * status bar spacer, toolbar and logo views, found by id under the root.
 */
package databinding

import android.view.LayoutInflater
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.appbar.AppBarLayout
import com.raltalor.purple.android.R
import com.raltalor.purple.android.app.purple.menu.AppMenuStatusBarSpacer
import com.raltalor.purple.android.ui.ClickThroughToolbar

/**
 * View binding of res/layout/activity_purple_app_menu.xml.
 */
class ActivityPurpleAppMenuBinding private constructor(
    val root: DrawerLayout,
    val drawer: DrawerLayout,
    val coordinatorLayout: CoordinatorLayout,
    val layoutAppbar: AppBarLayout,
    val statusBarView: AppMenuStatusBarSpacer,
    val toolbar: ClickThroughToolbar,
    val logo: ImageView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityPurpleAppMenuBinding {
            // No parent is given, so the root's layout_ attributes are not applied, and the cast
            // fails if the layout's root is not a DrawerLayout.
            val root = inflater.inflate(R.layout.activity_purple_app_menu, null, false) as DrawerLayout
            // root and drawer are the same DrawerLayout instance.
            return ActivityPurpleAppMenuBinding(
                root,
                root,
                root.findViewById(R.id.coordinator_layout),
                root.findViewById(R.id.layout_appbar),
                root.findViewById(R.id.status_bar_view),
                root.findViewById(R.id.toolbar),
                root.findViewById(R.id.toolbar_logo)
            )
        }
    }
}
