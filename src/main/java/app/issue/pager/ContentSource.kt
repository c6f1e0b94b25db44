/*
 * Declares what a pager source supplies: nullable suspending lookups of issue, current content and
 * page screenshot, plus a presenter.
 */
package app.issue.pager

import android.graphics.Bitmap
import com.raltalor.purple.android.commons.bundle.Content
import com.raltalor.purple.android.presenter.ContentPresenter
import issues.Issue

interface ContentSource {
    suspend fun getIssue(): Issue?
    suspend fun getScreenshotOfCurrentPage(): Bitmap?
    suspend fun getCurrentContent(): Content?
    fun getContentPresenter(): ContentPresenter

}
