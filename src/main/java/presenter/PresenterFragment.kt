package presenter

import androidx.fragment.app.Fragment
import com.raltalor.purple.android.ui.ToolbarConfig
import com.raltalor.purple.android.ui.ToolbarConfigProvider
import com.raltalor.purple.android.ui.web.DisplayMode

/**
 * Base of the fragments a content presenter shows its content in: tells the host how to show the toolbar,
 * how the content is displayed, the tracking metadata of the shown content, and handles close requests.
 */
abstract class PresenterFragment : Fragment(), ToolbarConfigProvider {

    /** How the host shows the toolbar for the content; `null`: as it is. */
    open fun getActionBarConfig(): ToolbarConfig? = null

    override fun getToolbarConfig(): ToolbarConfig? = getActionBarConfig()

    /** How the content is displayed. */
    open fun getDisplayMode(): DisplayMode = DisplayMode.EMBEDDED

    /** Metadata of the shown content for tracking. */
    open val trackingMetadata: Map<String, String>
        get() = emptyMap()

    /** The host asks to close the content. */
    open fun onCloseRequested() {}

    /** The view is being destroyed. */
    open fun onViewDestroyed() {}

    override fun onDestroyView() {
        onViewDestroyed()
        super.onDestroyView()
    }
}
