/*
 * Exposes content catalog and download operations to JavaScript running in a WebView. Each
 * @JavascriptInterface method takes a JSON string, parses it into a webapi parameter type, checks
 * it, and then acts through the catalog repository, the issue content manager, the kiosk manager
 * or the kiosk context. Asynchronous methods run through the inherited scope and answer under a
 * callback id, either with no value or with a result. They report failures by throwing, mostly a
 * JavascriptApiException with an error type such as NOT_FOUND, NETWORK or PAYMENT_REQUIRED.
 * Content ids are resolved against the catalog in a fixed order of types, and install states from
 * the issue content manager are converted to IssueInstallInfo, with groups combined from their
 * members. State listeners are jobs kept in the inherited jobs map under a key built from content
 * id and version, so add and remove must be called with the same pair.
 */
package com.raltalor.purple.android.ui.web.content

import android.os.Bundle
import android.system.ErrnoException
import android.system.OsConstants
import android.webkit.JavascriptInterface
import android.webkit.WebView
import catalog.PreviewIssue
import catalog.PurchasableContent
import catalog.PurchasableContentGroup
import catalogmodel.PurchasableIssue
import com.raltalor.purple.android.catalog.graphql.CatalogIssueInstallState
import com.raltalor.purple.android.catalog.graphql.GraphQLCatalogRepository
import com.raltalor.purple.android.catalog.graphql.convertContentState
import com.raltalor.purple.android.commons.connectivity.ConnectivityService
import com.raltalor.purple.android.commons.network.OfflineException
import com.raltalor.purple.android.content.NotEnoughFreeSpaceException
import com.raltalor.purple.android.content.manager.unwrapDownloadException as unwrapDownloadError
import com.raltalor.purple.android.kiosk.IssueContentManager
import com.raltalor.purple.android.kiosk.KioskContext
import com.raltalor.purple.android.kiosk.KioskManager
import com.raltalor.purple.android.kiosk.OpenContentParams
import com.raltalor.purple.android.tracking.TrackingManager
import com.raltalor.purple.android.ui.ActionBarConfigOverride
import com.raltalor.purple.android.ui.web.BaseJavaScriptInterface
import com.raltalor.purple.android.ui.web.DisplayMode
import com.raltalor.purple.android.ui.web.JavascriptApiException
import com.raltalor.purple.android.ui.web.parseAs
import issues.ContentIds
import issues.Issue as DownloadableContent
import issues.Issue
import contentstate.ContentState
import com.raltalor.purple.android.dispatchers.DefaultDispatcherProvider
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import app.tracking.events.ContentOpenFailedEvent
import installstatus.InstallStatus
import issues.DownloadableIssueService
import mu.KLogging
import webapi.ContentIdParams
import webapi.ContentStateParams
import webapi.ContentVersionsParams
import webapi.InitialElementParams
import webapi.InitialPageParams
import webapi.IssueInstallInfo
import webapi.IssueRef
import webapi.OpenParams
import webapi.SyncParams
import webapi.toInstallInfo
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.withContext

/**
 * JavaScript bridge for catalog content: opening issues, starting, pausing and deleting downloads,
 * syncing, and reporting install states, either once per call or continuously through listeners.
 * The WebView is the only assisted argument; the dispatcher provider defaults to
 * DefaultDispatcherProvider, and its default and io dispatchers are used for listener flows and
 * local content loading.
 */
@Suppress("TooManyFunctions")
class ContentJavaScriptInterface @AssistedInject constructor(
    @Assisted webView: WebView,
    dispatcherProvider: DispatcherProvider = DefaultDispatcherProvider(),
    private val catalogRepository: GraphQLCatalogRepository,
    private val connectivityService: ConnectivityService,
    private val downloadableIssueService: DownloadableIssueService,
    private val issueContentManager: IssueContentManager,
    private val kioskContext: KioskContext,
    private val kioskManager: KioskManager,
    private val trackingManager: TrackingManager
) : BaseJavaScriptInterface(webView, dispatcherProvider) {

    /**
     * Supplies the logger used when loading issues from the server fails, plus the tracking keys
     * that open refuses.
     */
    companion object : KLogging() {
        /**
         * Compared against optional tracking keys only after those keys are uppercased in open, so
         * a JavaScript key "page_id" is rejected as PAGE_ID.
         */
        private val PROHIBITED_KEYS: List<String> = listOf(
            "ISSUE_ID",
            "ISSUE_NAME",
            "PUBLICATION_ID",
            "PUBLICATION_NAME",
            "PAGE_ID",
            "PAGE_LABEL",
            "PAGE_TITLE",
            "PAGE_SECTION",
            "PAGE_ALIAS",
            "PAGE_NUMBER",
            "PAGE_INDEX"
        )

        /**
         * Matched with startsWith after uppercasing, so "property_color" becomes PROPERTY_COLOR
         * and is rejected, while a key such as "MY_PROPERTY_X" is allowed.
         */
        private val PROHIBITED_KEY_PREFIXES: List<String> = listOf("PROPERTY_")
    }

    /**
     * Reads the stored state by issueId and version, then converts it using the catalog id; the
     * PreviewIssue, PurchasableContentGroup and PurchasableIssue overloads below have the same
     * body, and each branch of the when in addContentStateListener calls its matching overload.
     */
    private suspend fun PurchasableContent.getContentState(): InstallStatus {
        val contentState = issueContentManager.getIssueState(issueId, version)
        return convertContentState(contentState, id)
    }

    private suspend fun PreviewIssue.getContentState(): InstallStatus {
        val contentState = issueContentManager.getIssueState(issueId, version)
        return convertContentState(contentState, id)
    }

    private suspend fun PurchasableContentGroup.getContentState(): InstallStatus {
        val contentState = issueContentManager.getIssueState(issueId, version)
        return convertContentState(contentState, id)
    }

    private suspend fun PurchasableIssue.getContentState(): InstallStatus {
        val contentState = issueContentManager.getIssueState(issueId, version)
        return convertContentState(contentState, id)
    }

    /**
     * Looks up each id through the downloadable issue service and keeps input order, dropping
     * unknown ids and other types. A PreviewIssue is kept when it has contents; a PurchasableIssue
     * is kept only when it is also purchased. For example, ids [a, b] where b is an unpurchased
     * PurchasableIssue gives [a] if a has contents.
     */
    private suspend fun loadFromDatabase(ids: List<String>): List<Issue> {
        return ids.mapNotNull { id ->
            when (val issue = downloadableIssueService.getIssue(id)) {
                is PreviewIssue -> issue.takeIf { (it.contents.isNotEmpty()) }
                is PurchasableIssue -> issue.takeIf { (it.isPurchased && it.contents.isNotEmpty()) }
                else -> null
            }
        }
    }

    /**
     * Builds the default answer for content with no local state: not installed, not outdated, not
     * pending, progress 0 and no error, keyed by the reference's content id.
     */
    private fun createInstallInfo(issue: IssueRef): IssueInstallInfo {
        return IssueInstallInfo(
            id = issue.contentId,
            installState = CatalogIssueInstallState.NOT_INSTALLED,
            outdated = false,
            pending = false,
            progress = 0,
            error = null
        )
    }

    /**
     * Maps each of the nine alignments to the value of the same name. Because the when is
     * exhaustive over the enum with no else branch, a new ElementAlignment value does not compile
     * until a branch is added here.
     */
    private fun ElementAlignment.toContentElementAlignment(): OpenContentParams.InitialPageInfo.InitialElementInfo.ContentElementAlignment {
        return when (this) {
            ElementAlignment.TOP_LEFT ->
                OpenContentParams.InitialPageInfo.InitialElementInfo.ContentElementAlignment.TOP_LEFT
            ElementAlignment.TOP_CENTER ->
                OpenContentParams.InitialPageInfo.InitialElementInfo.ContentElementAlignment.TOP_CENTER
            ElementAlignment.TOP_RIGHT ->
                OpenContentParams.InitialPageInfo.InitialElementInfo.ContentElementAlignment.TOP_RIGHT
            ElementAlignment.CENTER_LEFT ->
                OpenContentParams.InitialPageInfo.InitialElementInfo.ContentElementAlignment.CENTER_LEFT
            ElementAlignment.CENTER_CENTER ->
                OpenContentParams.InitialPageInfo.InitialElementInfo.ContentElementAlignment.CENTER_CENTER
            ElementAlignment.CENTER_RIGHT ->
                OpenContentParams.InitialPageInfo.InitialElementInfo.ContentElementAlignment.CENTER_RIGHT
            ElementAlignment.BOTTOM_LEFT ->
                OpenContentParams.InitialPageInfo.InitialElementInfo.ContentElementAlignment.BOTTOM_LEFT
            ElementAlignment.BOTTOM_CENTER ->
                OpenContentParams.InitialPageInfo.InitialElementInfo.ContentElementAlignment.BOTTOM_CENTER
            ElementAlignment.BOTTOM_RIGHT ->
                OpenContentParams.InitialPageInfo.InitialElementInfo.ContentElementAlignment.BOTTOM_RIGHT
        }
    }

    /**
     * A blank element id fails with the label "initialIssue.page.element.id"; a missing alignment
     * falls back to TOP_LEFT.
     */
    private fun InitialElementParams.toInitialElementInfo(): OpenContentParams.InitialPageInfo.InitialElementInfo {
        val elementId = this.id.requireNotBlank { "initialIssue.page.element.id" }
        val alignment = this.alignment
            ?: ElementAlignment.TOP_LEFT
        return OpenContentParams.InitialPageInfo.InitialElementInfo(
            elementId,
            alignment.toContentElementAlignment()
        )
    }

    /**
     * Passes page id, alias and index through unchanged; the element is converted only when
     * present, otherwise it stays null.
     */
    private fun InitialPageParams.toInitialPageInfo(): OpenContentParams.InitialPageInfo {
        return OpenContentParams.InitialPageInfo(
            pageId,
            pageAlias,
            pageIndex,
            element?.toInitialElementInfo()
        )
    }

    /**
     * Folds the member states of a content group into one IssueInstallInfo under the given id.
     * Each member's ContentState is converted with the member's own id before its state, pending
     * flag, progress and error are merged.
     */
    private fun combineInstallInfo(
        bundle: PurchasableContentGroup,
        contentVersion: Int,
        postStates: Array<Pair<PurchasableContent, ContentState>>,
        id: String
    ): IssueInstallInfo {
        val infos = postStates.map { (content, state) ->
            convertContentState(state, content.id).toInstallInfo()
        }
        // The group is COMPLETE only if every member is, INCOMPLETE if at least one member is past
        // NOT_INSTALLED, and otherwise NOT_INSTALLED. For example, COMPLETE plus NOT_INSTALLED
        // gives INCOMPLETE; with no members, all() holds for the empty list and the result is
        // COMPLETE.
        val installState = when {
            infos.all { it.installState == CatalogIssueInstallState.COMPLETE } -> CatalogIssueInstallState.COMPLETE
            infos.any { it.installState != CatalogIssueInstallState.NOT_INSTALLED } -> CatalogIssueInstallState.INCOMPLETE
            else -> CatalogIssueInstallState.NOT_INSTALLED
        }
        // Compares the group's catalog version with the version the caller asked about, so any
        // difference, higher or lower, marks it outdated.
        val outdated = bundle.version != contentVersion
        val pending = infos.any { it.pending }
        // average progress over all contents of the group
        val progress = if (infos.isEmpty()) 0 else infos.sumOf { it.progress } / infos.size
        // Only the first non-null member error is reported; later errors are dropped.
        return IssueInstallInfo(
            id = id,
            installState = installState,
            outdated = outdated,
            pending = pending,
            progress = progress,
            error = infos.firstNotNullOfOrNull { it.error }
        )
    }

    /**
     * Chooses the source for open: local only when requested, the local database while offline,
     * and the server while online with the database as a fallback.
     */
    private suspend fun filteredIssues(ids: List<String>, params: OpenParams): List<Issue> {
        // With localOnly the result can be empty; open then reports NO_ISSUES_FOUND instead of an
        // offline error.
        if (params.localOnly) {
            return loadFromDatabase(ids)
        }
        return if (!connectivityService.isConnected()) {
            // While offline an empty local result throws OfflineException, and a non-empty one is
            // returned without contacting the server.
            val localIssues = loadFromDatabase(ids)
            if (localIssues.isEmpty() && !connectivityService.isConnected()) {
                throw OfflineException()
            }
            localIssues
        } else {
            try {
                // The server result is returned without the purchase and contents checks that
                // loadFromDatabase applies.
                downloadableIssueService.getIssues(ids)
            } catch (e: Exception) {
                // OfflineException is passed on to the caller; any other failure is logged and
                // answered from the local database.
                if (e is OfflineException) {
                    throw e
                }
                logger.error(e) { "Error loading issues from server" }
                // error loading from backend, fallback to database
                loadFromDatabase(ids)
            }
        }
    }

    /**
     * Starts a continuous listener that pushes install state changes for one content id and
     * version. Params that do not parse return silently without a listener.
     */
    @JavascriptInterface
    fun addContentStateListener(params: String) {
        val p = parseAs<ContentStateParams>(params) ?: return
        val id = p.contentId
        val version = p.version
        // For content "abc" and version 3 the key is "contentState_abc_3";
        // removeContentStateListener builds the same string.
        val key = "contentState_${id}_$version"
        // At most one listener per id and version pair; a second add throws instead of replacing
        // the running job.
        if (jobs.containsKey(key)) {
            throw IllegalStateException("Cannot add listener for same contentId and version")
        }
        // Null catalog emissions are skipped, each catalog item is turned into its install state,
        // types outside the four handled ones emit null, and repeated equal states are suppressed
        // before reaching the listener. The state lookups run on the default dispatcher.
        jobs[key] = catalogRepository.observeContent(id)
            .filterNotNull()
            .flatMapLatest { catalogIssue ->
                flowOf(
                    when (catalogIssue) {
                        is PurchasableContent -> catalogIssue.getContentState()
                        is PreviewIssue -> catalogIssue.getContentState()
                        is PurchasableContentGroup -> catalogIssue.getContentState()
                        is PurchasableIssue -> catalogIssue.getContentState()
                        else -> null
                    }
                )
            }
            .distinctUntilChanged()
            .flowOn(dispatcherProvider.default)
            .subscribeListener(key)
    }

    /**
     * Removes downloaded content for one id and answers the callback with no value.
     */
    @JavascriptInterface
    fun deleteDownload(callbackId: String, params: String) {
        scope.launchWithCallback(callbackId) {
            val cm = parseAs<ContentIdParams>(params).notNullOrThrow()
            val id = cm.contentId.requireNotBlank { "contentId" }
            val contentGroup = catalogRepository.findPurchasableContentGroup(id)
            // A group is checked first: each member is removed through the kiosk manager, then the
            // group itself is removed from the catalog, and nothing further is looked up.
            if (contentGroup != null) {
                contentGroup.contents.forEach { content ->
                    kioskManager.removeIssue(content)
                }
                catalogRepository.removeContentGroup(contentGroup.id)
                return@launchWithCallback
            }
            // Single items are resolved in the order purchasable issue, preview issue, purchasable
            // content; the first hit wins, and no hit throws NOT_FOUND.
            val issue = catalogRepository.findPurchasableIssue(id)
                ?: catalogRepository.findPreviewIssue(id)
                ?: catalogRepository.findPurchasableContent(id)
                ?: throw JavascriptApiException("NOT_FOUND")
            kioskManager.removeIssue(issue)
        }
    }

    /**
     * Answers a map from each requested content id to its IssueInstallInfo. Every requested id
     * gets an entry, even when unknown; repeated ids collapse into one key with the last value
     * kept.
     */
    @JavascriptInterface
    fun getContentStates(callbackId: String, params: String) {
        scope.launchWithCallbackResult(callbackId) {
            val cv = parseAs<ContentVersionsParams>(params).notNullOrThrow()
            val content = cv.contentVersions.requireValue { "contentVersions" }
            // Each id is resolved in the order purchasable issue, preview issue, purchasable
            // content, content group, and may stay null.
            val dbContent = content.associate { contentVersion ->
                val contentId = contentVersion.contentId
                val issue = catalogRepository.findPurchasableIssue(contentId)
                    ?: catalogRepository.findPreviewIssue(contentId)
                    ?: catalogRepository.findPurchasableContent(contentId)
                    ?: catalogRepository.findPurchasableContentGroup(contentId)
                contentId to issue
            }
            // Indexes the locally present issue ids by their content id, so the following branches
            // can tell whether content exists on the device at all.
            val issueIds = issueContentManager.getLocalIssueIds().associateBy { ContentIds.contentIdOf(it) }

            return@launchWithCallbackResult content.associate { c ->
                when (val dbItem = dbContent[c.contentId]) {
                    null -> {
                        c.contentId to createInstallInfo(c)
                    }

                    is PurchasableIssue, is PurchasableContent -> {
                        // Content not present locally is reported as not installed without asking
                        // for a state; present content is read at the version requested by the
                        // caller, not the catalog's version.
                        val issueId = issueIds[c.contentId]
                        if (issueId != null) {
                            val state = issueContentManager.getIssueState(issueId, c.version)
                            val contentState = convertContentState(state, c.contentId)
                            c.contentId to contentState.toInstallInfo()
                        } else {
                            c.contentId to createInstallInfo(c)
                        }
                    }

                    is PurchasableContentGroup -> {
                        // Every member's state is read at the member's own issueId and version and
                        // then merged by combineInstallInfo, which marks the group outdated when
                        // its version differs from the requested one.
                        val postStates = dbItem.contents.map { item ->
                            item to issueContentManager.getIssueState(item.issueId, item.version)
                        }
                        c.contentId to combineInstallInfo(dbItem, c.version, postStates.toTypedArray(), dbItem.id)
                    }

                    else -> {
                        // Preview issues reach this branch too, so they are always answered with
                        // the default not-installed info.
                        c.contentId to createInstallInfo(c)
                    }
                }
            }
        }
    }

    /**
     * Answers with the issues stored on the device, mapping local issue ids to content ids and
     * filtering them through loadFromDatabase on the io dispatcher, so unpurchased or empty issues
     * are left out.
     */
    @JavascriptInterface
    fun getLocalContents(callbackId: String) {
        scope.launchWithCallbackResult(callbackId) {
            withContext(dispatcherProvider.io) {
                val contentIds = issueContentManager.getLocalIssueIds().map { ContentIds.contentIdOf(it) }
                loadFromDatabase(contentIds)
            }
        }
    }

    /**
     * Opens one issue in the reader after validating the request, choosing a source for it, and
     * building display and tracking settings.
     */
    @JavascriptInterface
    fun open(callbackId: String, params: String) {
        scope.launchWithCallback(callbackId) {
            val o = parseAs<OpenParams>(params).notNullOrThrow()
            val i = o.issueIds.requireNonBlankList { "issueIds" }
            // Only a single issue id is accepted; an empty or blank list fails earlier in
            // requireNonBlankList.
            if (i.size > 1) {
                throw IllegalArgumentException("More than one issue id passed")
            }
            val initialIssue = o.initialIssue
            val initialIssueId = initialIssue?.id
            // An initial issue may be omitted, but when given its id must equal the one issue id.
            if (initialIssueId != null && initialIssueId != i.first()) {
                throw IllegalArgumentException("initialIssue.id does not match issueIds[0]")
            }
            val issues = filteredIssues(i, o)
            // A ContentOpenFailedEvent is tracked before throwing. Its optional parameters are
            // uppercased but not checked against the prohibited keys, since that check comes
            // later.
            if (issues.isEmpty()) {
                val issueId = initialIssueId ?: i.first()
                trackingManager.trackEvent(
                    ContentOpenFailedEvent(
                        issueId = issueId,
                    ).apply {
                        o.tracking?.optionalParams?.forEach { (tk, tv) ->
                            addParameter(tk.orEmpty().uppercase(), tv.orEmpty())
                        }
                    }
                )
                throw JavascriptApiException(
                    errorType = "NO_ISSUES_FOUND",
                    message = "No issues left after filtering",
                )
            }
            val bundle = Bundle()
            // Without display settings the mode is EMBEDDED and no action bar override is stored.
            // With display settings a missing mode also means EMBEDDED, and only MODAL locks the
            // app menu.
            if (o.display != null) {
                val displayMode = o.display.displayMode ?: DisplayMode.EMBEDDED
                bundle.putString(
                    "display_mode",
                    displayMode.name
                )
                bundle.putParcelable(
                    "config_action_bar_override",
                    ActionBarConfigOverride(
                        isShowActionBar = o.display.showBackButton,
                        isLockAppMenu = displayMode == DisplayMode.MODAL
                    )
                )
            } else {
                bundle.putString("display_mode", "EMBEDDED")
            }

            val externalTrackingConfig: OpenContentParams.TrackingConfig
            if (o.tracking != null) {
                // Keys are uppercased before the prohibited check, and a null key becomes an empty
                // string; keys that differ only in case collapse into one entry.
                val optionalParams = o.tracking.optionalParams.orEmpty().mapKeys { e ->
                    e.key.orEmpty().uppercase()
                }
                // The first offending key found, in map iteration order, is named in the
                // ILLEGAL_ARGUMENTS error.
                val prohibitedKey = optionalParams.keys.firstOrNull { key ->
                    PROHIBITED_KEYS.contains(key) ||
                        PROHIBITED_KEY_PREFIXES.any { prohibitedKeyPrefix -> key.startsWith(prohibitedKeyPrefix) }
                }
                if (prohibitedKey != null) {
                    throw JavascriptApiException(
                        errorType = "ILLEGAL_ARGUMENTS",
                        message = "tracking.optionalParams contained prohibited key '$prohibitedKey'"
                    )
                }
                // The tracking type must be non-blank and is uppercased; null values become empty
                // strings.
                externalTrackingConfig = OpenContentParams.TrackingConfig(
                    o.tracking.type.requireNotBlank { "tracking.type" }.uppercase(),
                    optionalParams.mapValues { e -> e.value.orEmpty() }
                )
            } else {
                // Without tracking settings the type defaults to ISSUE with no optional
                // parameters.
                externalTrackingConfig = OpenContentParams.TrackingConfig("ISSUE")
            }
            // Only the first issue is opened; the page info comes from initialIssue.page, if
            // present.
            val openContentParams = issues.first().let { issue ->
                OpenContentParams(
                    issue.issueId,
                    issue.issueName,
                    issue.isPreview,
                    o.initialIssue?.page?.toInitialPageInfo(),
                    externalTrackingConfig
                )
            }
            // Every check above runs before this call, so a failed validation never opens content.
            kioskContext.openContent(openContentParams, bundle)
        }
    }

    /**
     * Pauses downloading for one content id, or for every member of a group.
     */
    @JavascriptInterface
    fun pauseDownload(callbackId: String, params: String) {
        scope.launchWithCallback(callbackId) {
            val cm = parseAs<ContentIdParams>(params).notNullOrThrow()
            val id = cm.contentId.requireNotBlank { "contentId" }
            val contentGroup = catalogRepository.findPurchasableContentGroup(id)
            if (contentGroup != null) {
                // Members are handled one by one, so when a later member has no content package,
                // earlier members have already been paused when NOT_FOUND is thrown.
                contentGroup.contents.forEach { content ->
                    issueContentManager.getContentPackage(content.issueId)
                        ?: throw JavascriptApiException(
                            errorType = "NOT_FOUND",
                            message = "No package found"
                        )
                    issueContentManager.pauseDownload(content)
                }
                return@launchWithCallback
            }
            val issue = catalogRepository.findPurchasableIssue(id)
                ?: catalogRepository.findPreviewIssue(id)
                ?: catalogRepository.findPurchasableContent(id)
                ?: throw JavascriptApiException(
                    errorType = "NOT_FOUND",
                    message = "No content found"
                )

            // The package lookup only guards the pause: content without a package fails with
            // NOT_FOUND instead of being paused.
            issueContentManager.getContentPackage(issue.issueId)
                ?: throw JavascriptApiException(
                    errorType = "NOT_FOUND",
                    message = "No package found"
                )
            issueContentManager.pauseDownload(issue)
        }
    }

    /**
     * Cancels the listener for this id and version; an unparseable request or an unknown key does
     * nothing.
     */
    @JavascriptInterface
    fun removeContentStateListener(params: String) {
        val p = parseAs<ContentStateParams>(params) ?: return
        val key = "contentState_${p.contentId}_${p.version}"
        jobs.remove(key)?.cancel()
    }

    /**
     * Downloads and installs content after syncing it from the catalog, and maps failures to
     * JavaScript error types.
     */
    @JavascriptInterface
    fun startDownload(callbackId: String, params: String) {
        scope.launchWithCallback(callbackId) {
            val cm = parseAs<ContentIdParams>(params).notNullOrThrow()
            val id = cm.contentId.requireNotBlank { "contentId" }
            // Connectivity is checked first, so an offline device gets NETWORK before any catalog
            // call.
            if (!connectivityService.isConnected()) {
                throw JavascriptApiException(
                    errorType = "NETWORK",
                    message = "No internet connection available"
                )
            }
            // Syncs just this id and waits for the result; only an item whose id equals the
            // request is used, and no match falls to NOT_FOUND.
            val issue = catalogRepository.syncContents(listOf(id)).await().firstOrNull { it.id == id }
            // Each type has its own precondition: purchased content and groups, previews with
            // contents, and issues with both contents and a purchase, with the contents check done
            // before the purchase check.
            val issuesToInstall: List<DownloadableContent> = when (issue) {
                is PurchasableContent -> {
                    if (!issue.isPurchased) {
                        throw JavascriptApiException(
                            errorType = "PAYMENT_REQUIRED",
                            message = "Content '${issue.id}' is not purchased"
                        )
                    }
                    listOf(issue)
                }

                is PurchasableContentGroup -> {
                    if (!issue.isPurchased) {
                        throw JavascriptApiException(
                            errorType = "PAYMENT_REQUIRED",
                            message = "Content '${issue.id}' is not purchased"
                        )
                    }
                    // A purchased group installs all its members; with an empty member list
                    // nothing is downloaded and the call succeeds.
                    issue.contents
                }

                is PreviewIssue -> {
                    if (issue.contents.isEmpty()) {
                        throw JavascriptApiException(
                            errorType = "UNKNOWN",
                            message = "PreviewIssue has no content"
                        )
                    }
                    listOf(issue)
                }

                is PurchasableIssue -> {
                    if (issue.contents.isEmpty()) {
                        throw JavascriptApiException(
                            errorType = "UNKNOWN",
                            message = "Issue '${issue.id}' has no content"
                        )
                    }
                    if (!issue.isPurchased) {
                        throw JavascriptApiException(
                            errorType = "PAYMENT_REQUIRED",
                            message = "Issue '${issue.id}' is not purchased"
                        )
                    }
                    listOf(issue)
                }

                else -> {
                    throw JavascriptApiException(
                        errorType = "NOT_FOUND",
                        message = "No content found"
                    )
                }
            }

            // Members are downloaded and then installed one at a time, so a failure on one stops
            // the loop, leaving earlier members installed.
            issuesToInstall.forEach { issueRef ->
                try {
                    issueContentManager.download(issueRef)
                    issueContentManager.install(issueRef)
                } catch (throwable: Exception) {
                    // The unwrapped cause picks the error type while the original exception stays
                    // as the cause. For example, a wrapped UnknownHostException becomes NETWORK
                    // and NotEnoughFreeSpaceException becomes INSUFFICIENT_SPACE.
                    throw when (val errorThrowable = throwable.unwrapDownloadError()) {
                        is JavascriptApiException -> {
                            // An existing JavascriptApiException is rethrown as the original
                            // throwable, keeping its own error type.
                            throwable
                        }
                        is OfflineException,
                        is UnknownHostException,
                        is SocketTimeoutException -> {
                            JavascriptApiException(
                                errorType = "NETWORK",
                                message = errorThrowable.message,
                                cause = throwable
                            )
                        }

                        is ConnectException -> {
                            JavascriptApiException(
                                errorType = "NETWORK",
                                message = errorThrowable.message,
                                cause = throwable
                            )
                        }

                        is ErrnoException -> {
                            // Only ENETUNREACH counts as a network error; any other errno is
                            // UNKNOWN.
                            if (errorThrowable.errno == OsConstants.ENETUNREACH) {
                                JavascriptApiException(
                                    errorType = "NETWORK",
                                    message = errorThrowable.message,
                                    cause = throwable
                                )
                            } else {
                                JavascriptApiException(
                                    errorType = "UNKNOWN",
                                    message = errorThrowable.message,
                                    cause = throwable
                                )
                            }
                        }

                        is NotEnoughFreeSpaceException -> {
                            JavascriptApiException(
                                errorType = "INSUFFICIENT_SPACE",
                                message = errorThrowable.message,
                                cause = throwable
                            )
                        }

                        else -> {
                            JavascriptApiException(
                                errorType = "UNKNOWN",
                                message = errorThrowable.message,
                                cause = throwable
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Refreshes catalog data for the given content ids and answers the callback with no value.
     */
    @JavascriptInterface
    fun syncLocalContents(callbackId: String, params: String) {
        scope.launchWithCallback(callbackId) {
            val sm = parseAs<SyncParams>(params).notNullOrThrow()
            val ids = sm.contentIds.requireNonBlankList { "contentIds" }
            // Offline requests fail with NETWORK before the catalog is touched.
            if (!connectivityService.isConnected()) {
                throw JavascriptApiException(
                    errorType = "NETWORK",
                    message = "No internet connection available"
                )
            }
            // Waits for the sync to finish without reading its result, unlike startDownload, which
            // awaits the synced items.
            catalogRepository.syncContents(ids).join()
        }
    }
}
