package com.raltalor.purple.android.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.raltalor.purple.android.ActivityComponent
import com.raltalor.purple.android.HasPurpleActivityComponent

/**
 * Base of the app's screens: injects them from the host activity's [ActivityComponent] and gives
 * hooks for the view's life.
 */
abstract class BaseFragment @JvmOverloads constructor(@LayoutRes contentLayoutId: Int = 0) : Fragment(contentLayoutId),
    ToolbarConfigProvider {

    abstract fun inject(component: ActivityComponent)

    /**
     * How the host shows the toolbar for this screen; `null`: as it is.
     */
    override fun getToolbarConfig(): ToolbarConfig? = null

    override fun onAttach(context: Context) {
        val host = requireActivity()
        check(host is HasPurpleActivityComponent) { "$host is not HasPurpleActivityComponent" }
        inject(host.purpleActivityComponent)
        super.onAttach(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onCustomViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        onCustomViewDestroyed()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        onCustomSaveInstanceState(outState)
    }

    /**
     * The view was created.
     */
    open fun onCustomViewCreated(view: View, savedInstanceState: Bundle?) {}

    /**
     * The view is being destroyed.
     */
    open fun onCustomViewDestroyed() {}

    /**
     * The state is being saved.
     */
    open fun onCustomSaveInstanceState(outState: Bundle) {}
}
