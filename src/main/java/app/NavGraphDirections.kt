package app

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.raltalor.purple.android.R

/**
 * Global directions of the nav graph (res/xml/main_graph.xml) to the privacy settings.
 */
object NavGraphDirections {
    fun actionGlobalPrivacySettings(): NavDirections = ActionOnlyNavDirections(R.id.actionGlobalPrivacySettings)
}
