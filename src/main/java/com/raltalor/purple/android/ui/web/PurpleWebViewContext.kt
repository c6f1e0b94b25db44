/*
 * Groups the dependencies that web view code needs into one object, so a single injected value
 * carries account, catalog, kiosk, purchase, tracking, consent and sharing services, plus a
 * dispatcher provider and an application coroutine scope. The injection framework builds it
 * through the annotated constructor, and callers then read its public properties instead of
 * requesting each service on its own.
 */
package com.raltalor.purple.android.ui.web

import com.raltalor.purple.android.actionurls.ActionUrlManager
import com.raltalor.purple.android.bookmarks.BookmarkRepository
import com.raltalor.purple.android.catalog.graphql.GraphQLCatalogRepository
import com.raltalor.purple.android.commons.connectivity.ConnectivityService
import com.raltalor.purple.android.consent.ConsentManagementPlatform
import com.raltalor.purple.android.entitlement.EntitlementManager
import com.raltalor.purple.android.kiosk.IssueCleanupManager
import com.raltalor.purple.android.kiosk.IssueContentManager
import com.raltalor.purple.android.kiosk.KioskContext
import com.raltalor.purple.android.kiosk.KioskManager
import com.raltalor.purple.android.kiosk.purchases.PurchaseManager
import com.raltalor.purple.android.kiosk.purchases.SubscriptionCodeManager
import com.raltalor.purple.android.presenter.storytelling.sharing.SharingManager
import com.raltalor.purple.android.resources.AppResourcesManager
import com.raltalor.purple.android.tracking.TrackingManager
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import issues.DownloadableIssueService
import metadata.MetadataManager
import com.raltalor.purple.android.account.AccountService
import kotlinx.coroutines.CoroutineScope
import javax.inject.Inject

/**
 * Because this is a data class, equals, hashCode, toString and copy are generated from all twenty
 * constructor properties, including the private issueCleanupManager. So two contexts are equal
 * only when every reference is equal by its own equals, and that private one cannot be read from
 * outside this class.
 */
data class PurpleWebViewContext @Inject constructor(
    val accountService: AccountService,
    val actionUrlManager: ActionUrlManager,
    val appResourcesManager: AppResourcesManager,
    val bookmarkManager: BookmarkRepository,
    val connectivityService: ConnectivityService,
    val consentManagementPlatform: ConsentManagementPlatform,
    val dispatcherProvider: DispatcherProvider,
    val downloadableIssueService: DownloadableIssueService,
    val entitlementManager: EntitlementManager,
    val graphQLCatalogRepository: GraphQLCatalogRepository,
    private val issueCleanupManager: IssueCleanupManager,
    val issueContentManager: IssueContentManager,
    val kioskContext: KioskContext,
    val kioskManager: KioskManager,
    val kioskPurchasesManager: PurchaseManager,
    val metadataManager: MetadataManager,
    val subscriptionCodesManager: SubscriptionCodeManager,
    val trackingManager: TrackingManager,
    val sharingManager: SharingManager,
    val appCoroutineScope: CoroutineScope
)
