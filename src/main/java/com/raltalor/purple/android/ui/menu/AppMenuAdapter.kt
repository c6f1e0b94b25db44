package com.raltalor.purple.android.ui.menu

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.raltalor.purple.android.R
import com.raltalor.purple.android.app.purple.menu.AppMenuItemView
import com.raltalor.purple.android.menu.AppMenu
import com.raltalor.purple.android.menu.MenuItem
import com.raltalor.purple.android.menu.MenuViewModel
import com.raltalor.purple.android.resources.PurpleAppResourcesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Rows of the app menu: the entries of the [MenuViewModel]'s menu, each an [AppMenuItemView] (icon, label, checked
 * when active) with its badge count; a tap is told through [events].
 */
class AppMenuAdapter(
    private val context: Context,
    private val menuViewModel: MenuViewModel,
    private val appResourcesManager: PurpleAppResourcesManager
) : RecyclerView.Adapter<AppMenuAdapter.ViewHolder>() {

    sealed class Event {
        data class Click(val tag: Any) : Event()
    }

    /**
     * With one extra slot and DROP_OLDEST, `tryEmit` in the click listener never fails, and a tap
     * made while a slow collector still has one pending replaces it. There is no replay, so taps
     * made while nobody collects are lost.
     */
    private val eventFlow = MutableSharedFlow<Event>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    val events: Flow<Event> = eventFlow.asSharedFlow()

    var items: List<MenuItem> = emptyList()
        private set

    /**
     * Read only while binding; setting it refreshes nothing, so it takes effect on the next rebind
     * (`selectItem`, `clearSelection` or a new menu emission).
     */
    private var activeLabel: String? = null

    private var selectedItem: MenuItem? = null

    private var scope: CoroutineScope? = null

    fun setActiveLabel(label: String?) {
        activeLabel = label
    }

    fun selectItem(item: MenuItem) {
        selectedItem = item
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedItem = null
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // A fresh MainScope is made on each attach. Badge jobs started in `onBindViewHolder` run
        // in it, so a row bound while the scope is null shows no badge.
        scope = MainScope().also { scope ->
            menuViewModel.getDynamicMenuItem().onEach { menu -> setMenu(menu) }.launchIn(scope)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Cancelling the scope also stops every row's badge collection, and nulling it keeps later
        // binds from starting any.
        scope?.cancel()
        scope = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    private fun setMenu(menu: AppMenu) {
        items = menu.entries
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.ui_app_menu_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // An explicit selection wins; the active label counts only when nothing is selected. For
        // example, with `selectedItem` null and `activeLabel` "News", every entry labelled "News"
        // is checked.
        val selected = item == selectedItem || (selectedItem == null && activeLabel != null && item.label == activeLabel)
        // A recycled holder still runs the badge collector of the item it showed before;
        // cancelling it first keeps an old count from being written into this row.
        holder.badgeJob?.cancel()
        holder.item.currentMenuItem = item
        // A null label falls back to the settings title only for a `SettingsMenuItem`; any other
        // entry without a label gets null text.
        holder.item.setText(item.label ?: context.getString(R.string.uix_settings_title).takeIf { item is MenuItem.SettingsMenuItem })
        holder.item.setCheckable(true)
        holder.item.setChecked(selected)
        holder.itemView.isActivated = selected
        holder.itemView.setOnClickListener { eventFlow.tryEmit(Event.Click(item)) }
        // Only `Dynamic` entries have icons; a selected one uses `activeIconUrl` when present and
        // `iconUrl` otherwise.
        val iconUrl = (item as? MenuItem.Dynamic)?.let { if (selected) it.activeIconUrl ?: it.iconUrl else it.iconUrl }
        // Clearing the recycled target's request stops an earlier load from landing in this row.
        // The empty icon set next covers the time while loading and the case of no URL.
        if (holder.iconTarget.request != null) {
            Glide.with(holder.item).clear(holder.iconTarget)
        }
        holder.item.applyEmptyIcon()
        if (iconUrl != null) {
            val source: Any = if (iconUrl.startsWith(DYNAMIC_RESOURCE)) {
                appResourcesManager.getFile(iconUrl.removePrefix(DYNAMIC_RESOURCE)) ?: iconUrl
            } else {
                iconUrl
            }
            Glide.with(holder.item).load(source).into(holder.iconTarget)
        }
        // Hidden until the collector reports a count above zero, so an entry with no `targetUrl`
        // never shows a badge.
        holder.badge.isVisible = false
        val targetUrl = item.targetUrl
        if (targetUrl != null) {
            holder.badgeJob = scope?.launch {
                menuViewModel.getBadgeCountForTargetUrl(targetUrl).collect { count ->
                    holder.badge.isVisible = count > 0
                    holder.badge.text = count.toString()
                }
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val item: AppMenuItemView = view.findViewById(R.id.ui_menu_item)
        val badge: TextView = view.findViewById(R.id.ui_menu_item_badge)
        /**
         * Set in `onBindViewHolder` and cancelled by the next bind of this holder or when the
         * adapter's scope is cancelled.
         */
        var badgeJob: Job? = null

        /** Puts the loaded icon into [item]. */
        val iconTarget = object : CustomViewTarget<AppMenuItemView, Drawable>(item) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                item.setIcon(resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                item.applyEmptyIcon()
            }

            override fun onResourceCleared(placeholder: Drawable?) {
                item.applyEmptyIcon()
            }
        }
    }

    private companion object {
        const val DYNAMIC_RESOURCE = "resource://dynamic/"
    }
}
