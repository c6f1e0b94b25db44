/*
 * Declares what an issue info screen must be able to show: control button text and state, progress
 * and download indicators, error, empty and not-enough-space states, subscription and purchase
 * info, and the issue's cover, title, header, footer and description. Strings are obtained from
 * the view through getString and getFormattedString. Issue fragments are shown with showFragment
 * in one of the DisplayMode contexts. showIssueInKiosk is the only method with a default body.
 */
package com.raltalor.purple.android.kiosk.purple

import android.net.Uri
import androidx.fragment.app.Fragment
import com.raltalor.purple.android.content.NotEnoughFreeSpaceException
import com.raltalor.purple.android.kiosk.purple.model.issue.Issue
import com.raltalor.purple.android.kiosk.purple.model.issue.IssueItem

interface IssueInfoView {
    /**
     * KIOSK is the mode that showIssueInKiosk passes; the other modes are chosen only by direct
     * callers of showFragment.
     */
    enum class DisplayMode {
        KIOSK, PURCHASE, PURCHASE_SUBSCRIPTION, SEARCH, PREVIEW
    }

    fun getString(resId: Int): String

    fun getFormattedString(formatResId: Int, selParam: Int, vararg args: Any?): String

    fun setControlButtonEnabled(enabled: Boolean)

    fun setControlButtonText(text: String)

    /**
     * This overload takes a string resource id instead of ready text.
     */
    fun setControlButtonText(resId: Int)

    fun showPreviewBanner()
    fun showPurchaseInfo(issue: Issue)
    fun showOpenInfo(issue: Issue)

    fun showPurchaseButton()

    fun showRetryButton()

    fun showDownloadButton()

    fun showContent()

    fun hideContent()

    fun hideControlButton()

    fun setIssueDescription(description: CharSequence)

    fun hideIssueDescription()

    fun showErrorState()

    fun hideErrorView()

    fun showEmptyState()

    fun showNotEnoughSpaceError(exception: NotEnoughFreeSpaceException)

    fun showSubscriptionInfo()

    fun hideSubscriptionInfo()

    fun showProgress()

    fun hideProgress()

    fun showDownloadProgress()

    fun hideDownloadProgress()

    fun hideActionBar()

    fun showDownloadDialog(issue: Issue, isKioskMode: Boolean, isNetworkMetered: Boolean)

    fun showCoverImage(coverUri: Uri)

    fun showIssueDetails(issue: IssueItem)

    /**
     * Shows the title of an issue
     *
     * @param title The title to display
     */
    fun showTitle(title: String)

    fun showIssueHeader(issue: Issue)

    fun showIssueFooter(issue: Issue)

    fun showFragment(issue: IssueItem, fragment: Fragment, displayMode: DisplayMode)

    fun showDescription()

    fun hideDescription()

    fun showMessage(title: String, message: String)

    fun showToast(messageResId: Int)

    /**
     * Implementers get this behaviour without writing it, but overriding showFragment also changes
     * what this method does.
     */
    fun showIssueInKiosk(issue: IssueItem, parentFragment: Fragment) {
        showFragment(issue, parentFragment, DisplayMode.KIOSK)
    }
}
