package navigation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.raltalor.purple.android.R

/**
 * Global directions of the nav graph (res/xml/main_graph.xml) that the main activity takes.
 */
object MainGraphDirections {
    fun openSettingsScreen(): NavDirections = ActionOnlyNavDirections(R.id.openSettingsScreen)

    fun openAboutScreen(): NavDirections = ActionOnlyNavDirections(R.id.openAboutScreen)
}
