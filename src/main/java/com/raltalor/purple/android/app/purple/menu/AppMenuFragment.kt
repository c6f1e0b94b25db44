/*
 * Shows the app menu as a vertical list, keeps its rows and highlighted entry in step with a view
 * model's menu state, and turns taps into issue openings, action URL handling or the settings
 * screen. State flows from MenuViewModel.menuState into MenuAdapter in onCreate, and taps flow
 * back out through the adapter's action stream subscribed in onViewCreated. That subscription is
 * held in a CompositeDisposable which cleanUp disposes. The menu is closed by asking the hosting
 * activity, but only when it is an AppMenuActivity.
 */
package com.raltalor.purple.android.app.purple.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltalor.purple.android.app.ActionHandler
import com.raltalor.purple.android.app.ActionUrlManager
import com.raltalor.purple.android.app.AppMenuActivity
import com.raltalor.purple.android.app.BrowserCallbacks
import com.raltalor.purple.android.app.purple.ActivityInjector
import com.raltalor.purple.android.app.purple.PurpleBaseFragment
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.app.purple.settings.SettingsActivity
import com.raltalor.purple.android.app.purple.status.AppResourcesManager
import com.raltalor.purple.android.kiosk.purple.issue.IssueIdentifier
import com.raltalor.purple.android.util.lifecycle.observeChanges
import com.raltalor.purple.android.util.transition.startActivityWithTransition
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import mu.KLogging

class AppMenuFragment : PurpleBaseFragment() {

    @Inject
    lateinit var appResourcesManager: AppResourcesManager

    @Inject
    lateinit var actionUrlManager: ActionUrlManager

    /**
     * Built on first use because it needs a context and the injected resources manager, so it must
     * not be read before the fragment is attached and injected.
     */
    private val menuAdapter by lazy {
        MenuAdapter(requireContext(), appResourcesManager)
    }

    private val disposables = CompositeDisposable()

    /**
     * Scoped to this fragment and created on first access through the base class's
     * viewModelFactory.
     */
    private val menuViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(MenuViewModel::class.java)
    }

    override fun getActionHandler(): ActionHandler? {
        return null
    }

    override fun injectComponent(component: ActivityInjector) {
        component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each new state rebuilds the adapter rows first and then picks the highlight from the
        // rebuilt list, so the lookup never sees stale items.
        menuViewModel.menuState.observeChanges(this) {
            it?.let {
                menuAdapter.updateMenu(it.menuEntries, it.issues, it.currentIssueState.issue)
                val menuItemList = menuAdapter.menuItems
                val menuItem =
                    if (it.currentIssueState.isPresented) {
                        menuItemList.find { menuItem -> menuItem is ActionItem }
                            ?: menuItemList.find { menuItem -> menuItem.actionUrl == "pkapp:action/presentCurrentIssue" }
                    } else {
                        // Otherwise the highlight goes to the first row whose action URL equals
                        // the selected entry's; with no selected entry nothing is highlighted.
                        if (it.selectedEntry.isPresent) {
                            val targetId = it.selectedEntry.get().actionUrl
                            menuItemList.find { menuItem -> menuItem.actionUrl == targetId }
                        } else null
                    }
                // A missing match clears any earlier highlight instead of leaving it on an old
                // row.
                menuItem?.let { foundMenuItem ->
                    menuAdapter.selectItem(foundMenuItem)
                } ?: run {
                    menuAdapter.clearSelection()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_app_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val menuListView = view.findViewById<RecyclerView>(R.id.appMenuList)
        menuListView.apply {
            adapter = menuAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }

        // Taps are handled on the main thread because the handlers touch views and start
        // activities.
        val action = menuAdapter.menuActions()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { menuAction ->
                when (menuAction) {
                    is MenuAdapter.Action.Issue -> {
                        (activity as? BrowserCallbacks?)?.let { browserCallbacks ->
                            val issueIdentifier = IssueIdentifier.create(menuAction.issue)
                            browserCallbacks.openIssue(issueIdentifier)
                            dismissMenu()
                        }
                    }
                    is MenuAdapter.Action.Item -> {
                        val menuItem = menuAction.item
                        when (menuItem) {
                            is ActionItem -> {
                                val action = menuItem.entry
                                // The menu closes only when the URL manager reports the URL as
                                // handled; an unhandled URL leaves it open.
                                if (actionUrlManager.handleActionUrl(action.actionUrl)) {
                                    // dismiss the menu after a short delay
                                    view.postDelayed({ dismissMenu() }, 150)
                                }
                            }
                            is LinkItem -> {
                                val navigation = menuItem.entry
                                val url = navigation.actionUrl
                                // Navigation links also pass their label to the URL manager under
                                // the key label.
                                if (actionUrlManager.handleActionUrl(url, mapOf("label" to navigation.label))) {
                                    // dismiss the menu after a short delay
                                    view.postDelayed({ dismissMenu() }, 150)
                                }
                            }
                            is SettingsItem -> {
                                // Settings close the menu at once and then open the settings
                                // screen only if the fragment still has an activity.
                                dismissMenu()
                                activity?.let { activity ->
                                    activity.startActivityWithTransition(SettingsActivity.createIntent(activity))
                                }
                            }
                        }
                    }
                }
            }
        // Kept so cleanUp can end the subscription together with any others.
        disposables.add(action)
    }

    override fun cleanUp() {
        super.cleanUp()
        disposables.dispose()
    }

    /**
     * Does nothing when the host is not an AppMenuActivity.
     */
    private fun dismissMenu() {
        (activity as? AppMenuActivity?)?.closeMenu()
    }

    companion object : KLogging()
}
