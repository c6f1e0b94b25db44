/*
 * Shows the app menu in a vertical RecyclerView and collects two streams through
 * launchWithLifecycle. Adapter click events are turned into action URLs for ActionUrlManager.
 * View-model selections set the adapter's active label and highlighted item. The lazy adapter and
 * view model read injected fields, so inject must have run before onCustomViewCreated first
 * touches them. The menu is closed by asking the host activity through AppMenuCallbacks.
 */
package com.raltalor.purple.android.ui.menu

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltalor.purple.android.R
import mu.KLogging
import com.raltalor.purple.android.ui.PagerViewModelFactory
import com.raltalor.purple.android.ActivityComponent
import com.raltalor.purple.android.actionurls.ActionUrl
import com.raltalor.purple.android.actionurls.ActionUrlManager
import com.raltalor.purple.android.lifecycle.launchWithLifecycle
import com.raltalor.purple.android.menu.AppMenuCallbacks
import com.raltalor.purple.android.menu.MenuItem
import com.raltalor.purple.android.menu.MenuViewModel
import com.raltalor.purple.android.resources.PurpleAppResourcesManager
import com.raltalor.purple.android.ui.BaseFragment
import com.raltalor.purple.android.ui.ToolbarConfig
import javax.inject.Inject

class AppMenuFragment : BaseFragment() {

    /**
     * Injected in [inject]
     */
    @Inject
    lateinit var appResourcesManager: PurpleAppResourcesManager

    @Inject
    lateinit var actionUrlManager: ActionUrlManager

    /**
     * Injected in [inject]
     */
    @Inject
    lateinit var viewModelFactory: PagerViewModelFactory<AppMenuFragmentViewModel>

    private var recyclerView: RecyclerView? = null

    @Inject
    lateinit var appMenuManager: MenuViewModel

    /**
     * Built on first use, which needs requireContext() and the injected managers, and then kept
     * for this fragment instance.
     */
    private val menuAdapter by lazy {
        AppMenuAdapter(requireContext(), appMenuManager, appResourcesManager)
    }

    private val viewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(AppMenuFragmentViewModel::class.java)
    }

    override fun getToolbarConfig(): ToolbarConfig? = null

    override fun onCustomViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCustomViewCreated(view, savedInstanceState)

        val context = this.context
        recyclerView = view.findViewById<RecyclerView>(R.id.appMenuRecyclerView).apply {
            adapter = menuAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }

        // Click events whose tag is neither a Dynamic nor a SettingsMenuItem fall through both
        // when branches and are ignored.
        launchWithLifecycle {
            menuAdapter.events.collect { event ->
                when (event) {
                    is AppMenuAdapter.Event.Click -> {
                        when (val item = event.tag) {
                            is MenuItem.Dynamic -> {
                                val dynamicMenuItem = item
                                val targetUrl = dynamicMenuItem.targetUrl
                                // A null or blank URL does nothing, so the item neither navigates
                                // nor closes the menu. The label is passed as a parameter, or an
                                // empty string when the item has none.
                                if (!targetUrl.isNullOrBlank()) {
                                    val success = actionUrlManager.handleActionUrl(
                                        ActionUrl(
                                            actionUri = Uri.parse(targetUrl),
                                            parameters = mapOf("label" to (dynamicMenuItem.label ?: ""))
                                        )
                                    )
                                    // The menu closes only when the manager reports the URL as
                                    // handled, and the close is posted on the view to run 150 ms
                                    // later rather than at once.
                                    if (success) {
                                        view.postDelayed({
                                            dismissMenu()
                                        }, 150L)
                                    }
                                }
                            }
                            is MenuItem.SettingsMenuItem -> {
                                // this is the settings item, lets intercept
                                dismissMenu()
                                // Unlike dynamic items, settings closes the menu before handling
                                // the URL and ignores the handler's result.
                                actionUrlManager.handleActionUrl(ActionUrl(Uri.parse("purple://app/settings/open")))
                            }
                        }
                    }
                }
            }
        }

        launchWithLifecycle {
            // A null tuple is skipped and leaves the current label and selection unchanged.
            viewModel.selections.collect { tuple ->
                if (tuple != null) {
                    menuAdapter.setActiveLabel(tuple.label)
                    val newSelection = if (tuple.menuItem != null) {
                        val selectedUrl = tuple.menuItem.targetUrl
                        // Items are matched by targetUrl, so if two items share the selected URL,
                        // the earlier one is highlighted. No match, or no menu item in the tuple,
                        // clears the highlight.
                        menuAdapter.items.find { item -> item.targetUrl == selectedUrl }
                    } else {
                        null
                    }
                    if (newSelection != null) {
                        menuAdapter.selectItem(newSelection)
                    } else {
                        menuAdapter.clearSelection()
                    }
                }
            }
        }
    }

    override fun inject(component: ActivityComponent) {
        component.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ui_app_menu, container, false)
    }

    /**
     * This does nothing when the host activity does not implement AppMenuCallbacks.
     */
    private fun dismissMenu() {
        (activity as? AppMenuCallbacks)?.closeMenu()
    }

    companion object : KLogging()
}
