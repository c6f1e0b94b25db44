/*
 * Fetches the publications query, with contents and resources, from the GraphQL catalog repository
 * and rewrites the catalog tables from the result. The raw JSON of the answer is converted with
 * Gson into the private classes below, the ISSUE contents are picked out, and publications, TOC
 * settings, issues and issue assets are written in one database transaction. A failed fetch throws
 * before that transaction starts.
 */
package com.raltalor.purple.android.app.purple.kiosk.catalog

import catalogquery.QueryProvider
import com.google.gson.Gson
import com.raltalor.purple.android.catalog.CatalogQuery
import com.raltalor.purple.android.catalog.db.catalog.CatalogDatabase
import com.raltalor.purple.android.catalog.db.catalog.CatalogIssueContentType
import com.raltalor.purple.android.catalog.db.catalog.CatalogPublicationTocStyle
import com.raltalor.purple.android.catalog.db.catalog.CatalogPurchaseOption
import com.raltalor.purple.android.catalog.db.catalog.PublicationType
import com.raltalor.purple.android.catalog.graphql.GraphQLCatalogRepository
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import mu.KLogging
import outcome.Failure
import outcome.Success
import storage.Issue
import storage.IssueAsset
import storage.Publication
import storage.TocSettings

/**
 * Brings the catalog database up to date with the catalog API: fetches the publications with their issues and the
 * issues' resources, and puts them in place of what the database held.
 */
class CatalogSynchronizer @Inject constructor(
    private val queryProvider: QueryProvider,
    private val catalogRepository: GraphQLCatalogRepository,
    private val database: CatalogDatabase,
) {

    companion object : KLogging()

    /**
     * Used only to convert the JSON tree of the answer into the private classes below.
     */
    private val gson = Gson()

    /**
     * Synchronizes the catalog database; throws when the catalog can't be fetched, leaving the database as it was.
     */
    fun synchronize() {
        val query = queryProvider.publications(includeContents = true, includeResources = true)
        /**
         * runBlocking makes synchronize a blocking call that returns only after the fetch has
         * finished.
         */
        val data = when (val outcome = runBlocking { catalogRepository.fetch(query) }) {
            is Success -> outcome.value.data as CatalogQuery.Data
            is Failure -> throw outcome.error
        }
        /**
         * Serializes the publications part of the answer to a JSON tree and reads it back as
         * Publications, so only the fields named like the properties below are taken over.
         */
        val publications = gson.fromJson(gson.toJsonTree(data.json["publications"]), Publications::class.java).items
        /**
         * Contents whose type isn't "ISSUE" are dropped; a publication without contents adds no
         * issues.
         */
        val issues = publications.flatMap { publication -> publication.contents?.items.orEmpty().filter { it.type == "ISSUE" } }
        /**
         * An exception thrown by any step inside the transaction rolls back everything, the delete
         * included.
         */
        database.runInTransaction {
            database.publicationDao().deleteAll()
            // A publication without a type is stored as KIOSK, and missing properties become an
            // empty map.
            database.publicationDao().insert(publications.map { Publication(it.id, it.name, it.type ?: PublicationType.KIOSK, it.properties.orEmpty()) })
            database.tocSettingsDao().insert(publications.map { TocSettings(it.id, it.pageLabelsEnabled, it.tocStyle) })
            database.issueDao().insert(issues.map { it.toIssue() })
            // Each resource becomes an asset tied to the id of the issue that lists it.
            database.assetDao().insert(issues.flatMap { issue -> issue.resources.orEmpty().map { IssueAsset(it.id, issue.id, it.url, it.version, it.type) } })
        }
        logger.info { "Catalog synchronized: ${publications.size} publications, ${issues.size} issues" }
    }

    /**
     * Copies a fetched content onto the stored Issue, turning missing purchase options and
     * properties into empty collections.
     */
    private fun Content.toIssue() = Issue(
        id = id,
        version = version,
        name = name,
        alias = alias,
        externalId = externalId,
        contentLength = contentLength,
        publicationDate = publicationDate,
        productId = productId,
        isPurchasable = purchasable,
        isPurchased = purchased,
        purchasedBy = purchasedBy.orEmpty(),
        isComingSoon = comingSoon,
        deleteOnLogout = deleteOnLogout,
        properties = properties.orEmpty(),
        publicationId = publicationId,
    )

    // The answer of the publications query
    private class Publications(val items: List<CatalogPublication>)

    private class CatalogPublication(
        val id: String,
        val name: String,
        val type: PublicationType?,
        val tocStyle: CatalogPublicationTocStyle?,
        val pageLabelsEnabled: Boolean?,
        val properties: Map<String, String>?,
        val contents: Contents?,
    )

    private class Contents(val items: List<Content>)

    private class Content(
        val id: String,
        val type: String,
        val name: String,
        val alias: String?,
        val externalId: String?,
        val version: Int,
        val contentLength: Long,
        val publicationDate: Long,
        val publicationId: String,
        val productId: String?,
        val purchasable: Boolean,
        val purchased: Boolean,
        val purchasedBy: Set<CatalogPurchaseOption>?,
        val comingSoon: Boolean,
        val deleteOnLogout: Boolean,
        val properties: Map<String, String>?,
        val resources: List<Resource>?,
    )

    private class Resource(val id: String, val type: CatalogIssueContentType, val url: String, val version: Int)
}
