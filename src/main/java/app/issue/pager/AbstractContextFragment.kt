package app.issue.pager

import android.content.Context
import presenter.PresenterFragment

/**
 * Fragment that passes the attaching context to [attachContext] before the superclass handles the attach.
 */
abstract class AbstractContextFragment : PresenterFragment() {
    override fun onAttach(context: Context) {
        attachContext(context)
        super.onAttach(context)
    }

    /**
     * Called with the attaching context before the superclass attach runs.
     */
    protected abstract fun attachContext(context: Context)
}
