package app.issue.pager

import android.graphics.Bitmap
import com.raltalor.purple.android.commons.bundle.Content
import com.raltalor.purple.android.presenter.ContentPresenter
import issue.Issue

interface ContentSource {
    suspend fun getIssue(): Issue
    suspend fun getCoverBitmap(): Bitmap?
    suspend fun getContent(): Content
    val presenter: ContentPresenter

}
