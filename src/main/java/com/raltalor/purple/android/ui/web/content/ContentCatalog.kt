package com.raltalor.purple.android.ui.web.content

import catalog.PreviewIssue
import catalog.PurchasableContent
import catalog.PurchasableContentGroup
import catalogmodel.PurchasableIssue
import com.raltalor.purple.android.catalog.graphql.GraphQLCatalogRepository
import com.raltalor.purple.android.kiosk.IssueContentManager
import issues.DownloadableIssueService
import issues.Issue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

// What the content interface asks of the catalog, the issue service and the issue content manager, on their APIs.

/** The id under which the content of the issue is stored and opened. */
internal val Issue.issueId: String
    get() = contentId

internal val Issue.issueName: String
    get() = name

/** The issues [ids] the service knows. */
internal suspend fun DownloadableIssueService.getIssues(ids: List<String>): List<Issue> = ids.mapNotNull { getIssue(it) }

/** Adds the content package of [issue] (or updates it to the issue's version), ready to be downloaded. */
internal suspend fun IssueContentManager.download(issue: Issue) {
    addOrUpdateIssue(issue)
}

/** Downloads and installs the content package of [issue]. */
internal suspend fun IssueContentManager.install(issue: Issue) {
    downloadIssueDefault(issue)
}

/** The preview of an issue of the catalog. */
private class CatalogPreviewIssue(issue: Issue) : PreviewIssue, Issue by issue {
    override val contents: List<Issue> = listOf(issue)
}

internal suspend fun GraphQLCatalogRepository.findPurchasableIssue(id: String): PurchasableIssue? =
    fetchIssue(id)?.takeIf { !it.isPreview }

internal suspend fun GraphQLCatalogRepository.findPreviewIssue(id: String): PreviewIssue? =
    fetchIssue(id)?.takeIf { it.isPreview }?.let(::CatalogPreviewIssue)

/** The catalog sells no single contents apart from its issues. */
@Suppress("UNUSED_PARAMETER", "RedundantSuspendModifier")
internal suspend fun GraphQLCatalogRepository.findPurchasableContent(id: String): PurchasableContent? = null

/** The catalog sells no groups of contents. */
@Suppress("UNUSED_PARAMETER", "RedundantSuspendModifier")
internal suspend fun GraphQLCatalogRepository.findPurchasableContentGroup(id: String): PurchasableContentGroup? = null

@Suppress("UNUSED_PARAMETER")
internal fun GraphQLCatalogRepository.removeContentGroup(id: String) = Unit

/** The catalog's issue (or preview) [id] now, `null` if the catalog doesn't know it. */
internal fun GraphQLCatalogRepository.observeContent(id: String): Flow<Issue?> = flow {
    emit(findPurchasableIssue(id) ?: findPreviewIssue(id))
}

/** Asks the catalog for the issues [ids] anew. */
internal suspend fun GraphQLCatalogRepository.syncContents(ids: List<String>): Deferred<List<Issue>> =
    CompletableDeferred(ids.mapNotNull { findPurchasableIssue(it) ?: findPreviewIssue(it) })
