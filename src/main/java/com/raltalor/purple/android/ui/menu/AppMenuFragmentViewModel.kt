package com.raltalor.purple.android.ui.menu

import androidx.lifecycle.ViewModel
import com.raltalor.purple.android.menu.MenuItem
import com.raltalor.purple.android.menu.MenuViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * View model of the [AppMenuFragment]: the active entry of the app menu, to highlight it.
 */
class AppMenuFragmentViewModel @Inject constructor(
    appMenuManager: MenuViewModel
) : ViewModel() {

    /**
     * The active menu entry and its label.
     */
    data class Selection(val label: String?, val menuItem: MenuItem?)

    val selections: Flow<Selection?> = appMenuManager.getActiveMenuItem().map { item ->
        Selection(item?.label, item)
    }
}
