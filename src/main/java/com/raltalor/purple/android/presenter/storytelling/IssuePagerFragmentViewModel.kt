/*
 * Holds the reader's state for one issue and carries out its bookmark and store actions.
 * Construction starts loading the issue by the configured issue id. On success, the private issue,
 * bookmark and content states are filled before the public issue state turns Loaded with the table
 * of contents; on failure, content and issue are marked failed. getBookmarkState combines the
 * bookmark and content states into each page's menu state, while updateBookmark and the purchase
 * and login actions run in viewModelScope.
 */
package com.raltalor.purple.android.presenter.storytelling

import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raltalor.purple.android.actionurls.ActionUrl
import com.raltalor.purple.android.actionurls.ActionUrlManager
import com.raltalor.purple.android.bookmarks.Bookmark
import com.raltalor.purple.android.bookmarks.BookmarkRepository
import com.raltalor.purple.android.bookmarks.PurpleBookmark
import com.raltalor.purple.android.commons.bundle.Content
import com.raltalor.purple.android.commons.bundle.ContentBundle
import com.raltalor.purple.android.commons.bundle.ContentBundleUtils
import com.raltalor.purple.storytellingengine.android.StorytellingState
import issues.DownloadableIssueService
import issues.Issue
import issues.ProductIssue
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import mu.KLogging
import pager.IssuePagerConfiguration
import toc.TocConfiguration

/**
 * The reader's state of one issue: the issue once loaded (with its table of contents), the bookmarks of the shown
 * page, and the preview's purchase and login actions.
 */
class IssuePagerFragmentViewModel @Inject constructor(
    private val issuePagerConfiguration: IssuePagerConfiguration,
    val bookmarkRepository: BookmarkRepository,
    private val downloadableIssueService: DownloadableIssueService,
    private val actionUrlManager: ActionUrlManager,
) : ViewModel() {

    /**
     * Null until the issue is loaded; buy reads it directly, so before loading it opens the shop
     * instead of a product.
     */
    private val issue = MutableStateFlow<Issue?>(null)

    private val mutableIssueState = MutableStateFlow<IssueState>(IssueState.Loading)

    private val bookmarkState = MutableStateFlow<BookmarkState>(BookmarkState.None)

    private val contentState = MutableStateFlow<ContentState>(ContentState.Loading)

    /**
     * tryEmit uses one spare slot: while a collector still holds an earlier toast, a second toast
     * returns false and is lost, and with no collector every toast is dropped.
     */
    private val mutableEvents = MutableSharedFlow<ToastState>(extraBufferCapacity = 1)

    private val mutableErrors = MutableSharedFlow<Throwable>(extraBufferCapacity = 1)

    /** The issue of the reader once loaded, with its table of contents. */
    val issueState: StateFlow<IssueState> = mutableIssueState

    /** Bookmarks added or removed. */
    val events: Flow<ToastState> = mutableEvents

    /** Errors of the bookmark, purchase and login actions. */
    val errors: Flow<Throwable> = mutableErrors

    /** What the sharing of pages and of the issue needs. */
    val configuration = Configuration(
        isSharingEnabled = issuePagerConfiguration.isSharingEnabled,
        isMultiPageSharingEnabled = issuePagerConfiguration.isMultiPageSharingEnabled,
        contentBundle = issuePagerConfiguration.contentBundle,
        publication = issuePagerConfiguration.contentId,
        contentId = issuePagerConfiguration.contentId,
    )

    /**
     * Runs once per ViewModel and the issue is never reloaded, so a failure stays Failed for this
     * instance.
     */
    init {
        viewModelScope.launch {
            try {
                // checkNotNull turns a missing issue into an IllegalStateException, which the
                // catch below reports as Failed.
                val loaded = checkNotNull(downloadableIssueService.getIssue(issuePagerConfiguration.issueId)) {
                    "No issue ${issuePagerConfiguration.issueId}"
                }
                // Written back into the shared pager configuration before any state is published,
                // so whatever reacts to Loaded already finds the issue's publication there.
                issuePagerConfiguration.publication = loaded.publication
                issue.value = loaded
                // Bookmark and content states are set before the issue state, so those flows hold
                // their final values by the time issueState turns Loaded.
                bookmarkState.value = BookmarkState.Loaded(BookmarkTarget(loaded.id, loaded.isPreview))
                contentState.value = ContentState.Ready
                mutableIssueState.value = IssueState.Loaded(loaded, createTocConfiguration())
            } catch (e: Exception) {
                // The bookmark state stays None here, and getBookmarkState receives it as it is.
                contentState.value = ContentState.Failed
                mutableIssueState.value = IssueState.Failed(e)
            }
        }
    }

    private fun createTocConfiguration(): TocConfiguration {
        val navigation = ContentBundleUtils.getNavigation(issuePagerConfiguration.contentBundle)
        return TocConfiguration(
            tocStyle = issuePagerConfiguration.tocStyle,
            isPageLabelsEnabled = issuePagerConfiguration.tocPageLabelsEnabled,
            isWideLayout = issuePagerConfiguration.isTablet,
            isEnabled = !issuePagerConfiguration.disableTocButton && navigation != null &&
                navigation.navigationNodes.size > 1,
        )
    }

    /**
     * @return the state of the bookmark menu item for the page [content]
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun getBookmarkState(content: Content): Flow<BookmarkMenuState> =
        combine(bookmarkState, contentState, IssuePagerFragmentViewModelGetBookmarkStateForContentClosure())
            .transformLatest(IssuePagerFragmentViewModelGetBookmarkStateForContentInlinedFlatMapLatestClosure(this, content))
            .map {
            // Maps the closure's UI state one to one onto a menu state; Unavailable becomes None,
            // not Hidden.
            when (it) {
                BookmarkUiState.Hidden -> BookmarkMenuState.Hidden
                BookmarkUiState.Unavailable -> BookmarkMenuState.None
                BookmarkUiState.Disabled -> BookmarkMenuState.Disabled
                is BookmarkUiState.Bookmarks -> BookmarkMenuState.Visible(it.bookmarks)
            }
        }

    /**
     * Adds or removes the bookmark of the page [content] as [action] says.
     */
    fun updateBookmark(issue: Issue, content: Content?, bitmap: Bitmap?, action: BookmarkAction, state: StorytellingState) {
        // Runs in viewModelScope, so an unfinished bookmark change is cancelled when the ViewModel
        // is cleared.
        viewModelScope.launch {
            IssuePagerFragmentViewModelOnBookmarkMenuItemSelectedClosure(content, this@IssuePagerFragmentViewModel, state, action, issue, bitmap)
                .invoke(this)
        }
    }

    /**
     * The pager gets the configuration's content id, not the issue id.
     */
    fun pagerArguments(): PagerArguments = PagerArguments(issuePagerConfiguration.contentId)

    internal suspend fun deleteBookmarksForPage(issue: Issue, pageIndex: Int) {
        // Deletes the bookmarks of that page of the issue's content one by one. A null result
        // counts as none, and the Warning toast follows even when nothing was deleted.
        bookmarkRepository.loadBookmarksForPage(issue.contentId, pageIndex).orEmpty().forEach {
            bookmarkRepository.deleteBookmark(it.id)
        }
        mutableEvents.tryEmit(ToastState.Warning)
    }

    internal suspend fun addBookmark(issue: Issue, content: Content, bitmap: Bitmap?, state: ByteArray) {
        // Each call makes a new random id, so adding twice stores two bookmarks of the same page;
        // the state bytes are stored as given.
        val bookmark = PurpleBookmark(
            id = UUID.randomUUID().toString(),
            contentId = issue.contentId,
            contentName = issue.name,
            issueType = if (issue.isPreview) "preview" else "issue",
            section = ContentBundleUtils.getDisplayText(content.sections),
            title = ContentBundleUtils.getDisplayText(content.titles),
            page = content.pageIndex,
            pageLabel = content.pageLabel,
            state = state,
            created = System.currentTimeMillis(),
            pageId = content.id,
            pageAlias = content.alias,
        )
        bookmarkRepository.createBookmarkWithScreenshot(bookmark, bitmap)
        // Emitted only after the repository call returns, so a save that throws shows no toast.
        mutableEvents.tryEmit(ToastState.Info)
    }

    /** Restores the purchases of the store (the app's restore action). */
    fun restorePurchases() = handle("purple://kiosk/purchases/restore")

    /** Buys the issue: its product if it is sold as one, else the shop. */
    fun buy() {
        val productId = (issue.value as? ProductIssue)?.productId
        handle(if (productId != null) "purple://kiosk/product/$productId/purchase" else "purple://kiosk/purchase/open")
    }

    /** Opens the login of the entitlement. */
    fun login() = handle("purple://kiosk/entitlement/login/open")

    /**
     * Every action goes through the ActionUrlManager as a purple URL; any exception it throws goes
     * to errors instead of ending the coroutine.
     */
    private fun handle(url: String) {
        viewModelScope.launch {
            try {
                actionUrlManager.handleActionUrl(ActionUrl(Uri.parse(url)))
            } catch (e: Exception) {
                mutableErrors.tryEmit(e)
            }
        }
    }

    /** What sharing needs: whether it is on, the content, and the id the share links are made for. */
    class Configuration(
        val isSharingEnabled: Boolean,
        val isMultiPageSharingEnabled: Boolean,
        val contentBundle: ContentBundle,
        val publication: String,
        val contentId: String,
    )

    /** The arguments of the pager. */
    class PagerArguments(private val contentId: String) {
        fun contentId(): String = contentId
    }

    /** The issue the bookmarks of a page belong to. */
    class BookmarkTarget(private val issueId: String, private val isPreview: Boolean) {
        /**
         * Returns the id it was built with, which is the id of the loaded issue.
         */
        fun getId(): String = issueId

        /** Pages of a preview are not bookmarked. */
        fun isBookmarkingDisabled(): Boolean = isPreview
    }

    enum class BookmarkAction { TOGGLE, ADD_ONCE, REMOVE, ADD_ALWAYS }

    sealed class IssueState {
        object Loading : IssueState()
        class Loaded(val issue: Issue, val tocConfiguration: TocConfiguration) : IssueState()
        class Failed(val error: Throwable) : IssueState()
    }

    sealed class BookmarkState {
        object None : BookmarkState()
        object Pending : BookmarkState()
        class Loaded(val bookmark: BookmarkTarget) : BookmarkState()
    }

    sealed class ContentState {
        object Loading : ContentState()
        object Failed : ContentState()
        object Ready : ContentState()
    }

    sealed class BookmarkUiState {
        object Hidden : BookmarkUiState()
        object Unavailable : BookmarkUiState()
        object Disabled : BookmarkUiState()
        class Bookmarks(val bookmarks: List<Bookmark>) : BookmarkUiState()
    }

    sealed class BookmarkMenuState {
        object None : BookmarkMenuState()
        object Disabled : BookmarkMenuState()
        object Hidden : BookmarkMenuState()
        class Visible(val bookmarks: List<Bookmark>) : BookmarkMenuState()
    }

    enum class ToastState { Info, Warning }

    companion object : KLogging()
}

/** The saved reading state of a bookmark. */
internal val Bookmark.state: ByteArray?
    get() = (this as? PurpleBookmark)?.state
