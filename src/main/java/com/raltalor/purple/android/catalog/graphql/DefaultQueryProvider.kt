/*
 * Builds the catalog's GraphQL query objects without sending them. Each QueryProvider method
 * returns a new query carrying the app's identity (AppInfo), device and locale details
 * (RequestInfo) and the method's own arguments; content, purchase and info queries also carry the
 * caller's account state (AccountInput). AppInfo and the device id are computed once per instance
 * and reused. RequestInfo and AccountInput are rebuilt on every call, so each query reflects the
 * locale, entitlement token, subscription codes and account id current when it is built. Nullable
 * arguments go through presentIfNotNull, while required ones are passed as they are.
 */
package com.raltalor.purple.android.catalog.graphql

import com.raltalor.purple.android.account.AccountService
import catalogquery.QueryProvider
import catalogquery.presentIfNotNull
import com.raltalor.purple.android.catalog.AccountQuery
import com.raltalor.purple.android.catalog.AppInfoQuery
import com.raltalor.purple.android.catalog.AssignmentQuery
import com.raltalor.purple.android.catalog.CollectionsQuery
import com.raltalor.purple.android.catalog.ConsumeReceiptsQuery
import com.raltalor.purple.android.catalog.ContentsQuery
import com.raltalor.purple.android.catalog.CredentialsLoginQuery
import com.raltalor.purple.android.catalog.ExternalTokenLoginQuery
import com.raltalor.purple.android.catalog.LoginQuery
import com.raltalor.purple.android.catalog.MenusQuery
import com.raltalor.purple.android.catalog.PageQuery
import com.raltalor.purple.android.catalog.PagesQuery
import com.raltalor.purple.android.catalog.PathQuery
import com.raltalor.purple.android.catalog.ProductQuery
import com.raltalor.purple.android.catalog.ProductsQuery
import com.raltalor.purple.android.catalog.PublicationsQuery
import com.raltalor.purple.android.catalog.ReceiptsQuery
import com.raltalor.purple.android.catalog.RefreshSessionQuery
import com.raltalor.purple.android.catalog.SearchQuery
import com.raltalor.purple.android.catalog.SessionQuery
import com.raltalor.purple.android.catalog.SettingsQuery
import com.raltalor.purple.android.catalog.SubscriptionCodesQuery
import com.raltalor.purple.android.catalog.SubscriptionsQuery
import com.raltalor.purple.android.catalog.TaxonomiesQuery
import com.raltalor.purple.android.catalog.type.AssignmentMode
import com.raltalor.purple.android.catalog.type.Platform
import com.raltalor.purple.android.catalog.type.SearchField
import cataloginput.AccountInput
import cataloginput.AppInfo
import cataloginput.CollectionFilter
import cataloginput.CollectionSort
import cataloginput.ConsumeOptions
import cataloginput.ContentFilter
import cataloginput.ContentSort
import cataloginput.MenuFilter
import cataloginput.PageSort
import cataloginput.ProductFilter
import cataloginput.PropertyFilter
import cataloginput.PublicationFilter
import cataloginput.PublicationSort
import cataloginput.ReceiptFilter
import cataloginput.Receipt
import cataloginput.RequestInfo
import cataloginput.ResultSort
import cataloginput.SettingFilter
import cataloginput.SubscriptionFilter
import cataloginput.SubscriptionSort
import cataloginput.TaxonomyFilter
import cataloginput.TaxonomySort
import com.raltalor.purple.android.entitlement.EntitlementManager
import com.raltalor.purple.android.kiosk.purchases.SubscriptionCodeManager
import deviceid.DeviceIdManager
import locale.LocaleProvider
import javax.inject.Provider

/**
 * Constructor values describe the app and device and stay fixed for the instance's life. The four
 * Provider arguments are not resolved at construction; get() is called only while building a query
 * that needs them, so each query reads the service's value at that moment. Login and session
 * queries never touch the entitlement, subscription-code or account providers because they carry
 * no AccountInput.
 */
class DefaultQueryProvider(
        private val appId: String,
        private val appVersion: String,
        private val apiKey: String,
        private val preview: Boolean,
        private val deviceIdManager: DeviceIdManager,
        private val deviceModel: String,
        private val deviceOs: String,
        private val smallestScreenWidthDp: Int,
        private val entitlementManagerProvider: Provider<EntitlementManager>,
        private val subscriptionCodesManagerProvider: Provider<SubscriptionCodeManager>,
        private val accountServiceProvider: Provider<AccountService>,
        private val localeProviderProvider: Provider<LocaleProvider>,
) : QueryProvider {

    /**
     * The first use calls getDeviceId, and the result is kept for all later queries. Kotlin's
     * default lazy is synchronized, so concurrent first calls still call getDeviceId only once. A
     * device id that changes later is not seen by this instance.
     */
    private val deviceIdLazy: Lazy<String> = lazy {
        deviceIdManager.getDeviceId()
    }

    /**
     * Built once from fixed constructor values, so every query shares the same AppInfo. apiKey and
     * preview are non-null here but are still wrapped with presentIfNotNull, while applicationId
     * and applicationVersion are passed as they are.
     */
    private val appInfoLazy: Lazy<AppInfo> = lazy {
        AppInfo(apiKey = apiKey.presentIfNotNull(), applicationId = appId, applicationVersion = appVersion, preview = preview.presentIfNotNull())
    }

    /**
     * Rebuilt on each call and never cached, so a login, logout or newly stored subscription code
     * shows up in the next query. Each of the three values comes from a separate provider lookup.
     * When the subscription code list is empty, the mapped list is empty too, and it is still
     * wrapped rather than dropped.
     */
    private fun buildAccountInput(): AccountInput {
        return AccountInput(
                entitlementCode = getEntitlementCode().presentIfNotNull(),
                subscriptionCodes = subscriptionCodesManagerProvider.get().getSubscriptionCodes().map { it.code }.presentIfNotNull(),
                accountId = getAccountId().presentIfNotNull()
        )
    }

    /**
     * Null when the account service has no account, and also when that account has no id, through
     * the safe call.
     */
    private fun getAccountId(): String? {
        return accountServiceProvider.get().account()?.accountId()
    }

    /**
     * The entitlement manager's refresh token is sent as the entitlement code and may be null when
     * none is held.
     */
    private fun getEntitlementCode(): String? {
        return entitlementManagerProvider.get().refreshToken
    }

    /**
     * Looked up on every request, so a locale change takes effect on the next query; the locale's
     * string form is what the server receives.
     */
    private fun getLocale(): String {
        return localeProviderProvider.get().getLocale().toString()
    }

    private fun getDeviceId(): String {
        return deviceIdLazy.value
    }

    /**
     * Built fresh for every query. Only smallestScreenWidthDp is wrapped; deviceId, locale,
     * platform, model and operatingSystem are plain values, with platform always ANDROID.
     */
    private fun buildRequestInfo() = RequestInfo(
            deviceId = getDeviceId(),
            locale = getLocale(),
            platform = Platform.ANDROID,
            model = deviceModel,
            operatingSystem = deviceOs,
            smallestScreenWidthDp = smallestScreenWidthDp.presentIfNotNull()
    )

    private fun getAppInfo(): AppInfo {
        return appInfoLazy.value
    }

    /**
     * Takes no account input; only app and request info are sent.
     */
    override fun account(): AccountQuery {
        return AccountQuery(appInfo = getAppInfo(), requestInfo = buildRequestInfo())
    }

    /**
     * checkNotNull throws IllegalStateException when no account id is available, so callers must
     * have a logged-in account before requesting an assignment. The account id is sent on its own
     * here, not inside an AccountInput.
     */
    override fun assignment(assignmentMode: AssignmentMode): AssignmentQuery {
        return AssignmentQuery(
                appInfo = getAppInfo(),
                requestInfo = buildRequestInfo(),
                accountId = checkNotNull(getAccountId()),
                assignmentMode = assignmentMode,
        )
    }

    /**
     * Paging follows the first/after pair for collections and a separate
     * elementsFirst/elementsAfter pair for elements inside each collection. Every flag is
     * optional, so null leaves the choice to whatever presentIfNotNull produces for a missing
     * value.
     */
    override fun collections(
            filter: CollectionFilter?,
            sort: List<CollectionSort>?,
            first: Int?,
            after: String?,
            includeCollectionCount: Boolean?,
            includeElements: Boolean?,
            elementsFirst: Int?,
            elementsAfter: String?,
            includeBundledContent: Boolean?,
            includeResources: Boolean?,
            includeBlocks: Boolean?,
            includeHtml: Boolean?,
            includeSeoMetadata: Boolean?,
            includeContentCount: Boolean?,
            propertyFilter: PropertyFilter?
    ): CollectionsQuery {
        // Arguments map one to one onto query fields of the same name; the account input is read
        // at this point.
        return CollectionsQuery(
                appInfo = getAppInfo(),
                requestInfo = buildRequestInfo(),
                account = buildAccountInput(),
                filter = filter.presentIfNotNull(),
                sort = sort.presentIfNotNull(),
                first = first.presentIfNotNull(),
                after = after.presentIfNotNull(),
                includeCollectionCount = includeCollectionCount.presentIfNotNull(),
                includeElements = includeElements.presentIfNotNull(),
                elementsFirst = elementsFirst.presentIfNotNull(),
                elementsAfter = elementsAfter.presentIfNotNull(),
                includeBundledContent = includeBundledContent.presentIfNotNull(),
                includeResources = includeResources.presentIfNotNull(),
                includeBlocks = includeBlocks.presentIfNotNull(),
                includeHtml = includeHtml.presentIfNotNull(),
                includeSeoMetadata = includeSeoMetadata.presentIfNotNull(),
                includeContentCount = includeContentCount.presentIfNotNull(),
                propertyFilter = propertyFilter.presentIfNotNull()
        )
    }

    /**
     * The receipts list is required and passed through unwrapped, even when empty. The options
     * argument is renamed from consumeOptions to options.
     */
    override fun consumeReceipts(
            receipts: List<Receipt>,
            consumeOptions: ConsumeOptions?,
    ): ConsumeReceiptsQuery {
        return ConsumeReceiptsQuery(
                appInfo = getAppInfo(),
                requestInfo = buildRequestInfo(),
                account = buildAccountInput(),
                receipts = receipts,
                options = consumeOptions.presentIfNotNull()
        )
    }

    /**
     * Same shape as collections but without the collection-level count and element paging; the
     * include flags choose which parts of each content item the server adds.
     */
    override fun contents(
            filter: ContentFilter?,
            sort: List<ContentSort>?,
            first: Int?,
            after: String?,
            includeBundledContent: Boolean?,
            includeResources: Boolean?,
            includeBlocks: Boolean?,
            includeHtml: Boolean?,
            includeSeoMetadata: Boolean?,
            includeContentCount: Boolean?,
            propertyFilter: PropertyFilter?
    ): ContentsQuery {
        return ContentsQuery(
                appInfo = getAppInfo(),
                requestInfo = buildRequestInfo(),
                account = buildAccountInput(),
                filter = filter.presentIfNotNull(),
                sort = sort.presentIfNotNull(),
                first = first.presentIfNotNull(),
                after = after.presentIfNotNull(),
                includeBundledContent = includeBundledContent.presentIfNotNull(),
                includeResources = includeResources.presentIfNotNull(),
                includeBlocks = includeBlocks.presentIfNotNull(),
                includeHtml = includeHtml.presentIfNotNull(),
                includeSeoMetadata = includeSeoMetadata.presentIfNotNull(),
                includeContentCount = includeContentCount.presentIfNotNull(),
                propertyFilter = propertyFilter.presentIfNotNull()
        )
    }

    /**
     * Sends no account input, because logging in is what establishes one. A null password is
     * wrapped, so a username-only login can be built.
     */
    override fun credentialsLogin(username: String, password: String?): CredentialsLoginQuery {
        return CredentialsLoginQuery(
                appInfo = getAppInfo(),
                requestInfo = buildRequestInfo(),
                username = username,
                password = password.presentIfNotNull()
        )
    }

    /**
     * The external token is required and passed unwrapped, with only app and request info added.
     */
    override fun externalTokenLogin(externalToken: String): ExternalTokenLoginQuery {
        return ExternalTokenLoginQuery(
                appInfo = getAppInfo(),
                requestInfo = buildRequestInfo(),
                externalToken = externalToken
        )
    }

    /**
     * Carries the account input alongside app and request info, so the response can depend on the
     * current entitlement and subscriptions.
     */
    override fun info(): AppInfoQuery {
        return AppInfoQuery(
                appInfo = getAppInfo(),
                requestInfo = buildRequestInfo(),
                account = buildAccountInput()
        )
    }

    /**
     * Positional arguments here rely on AppInfoQuery-style ordering, with appInfo first and
     * requestInfo second; a change in the generated constructor's parameter order would break this
     * call, unlike the named calls elsewhere.
     */
    override fun login(accessToken: String): LoginQuery {
        return LoginQuery(getAppInfo(), buildRequestInfo(), accessToken = accessToken)
    }

    /**
     * The content filter is required and sent unwrapped; only the after cursor is optional.
     */
    override fun page(filter: ContentFilter, after: String?): PageQuery {
        return PageQuery(
                appInfo = getAppInfo(),
                requestInfo = buildRequestInfo(),
                account = buildAccountInput(),
                filter = filter,
                after = after.presentIfNotNull()
        )
    }

    /**
     * Builds the same arguments as page, so the two differ only in the query type returned.
     */
    override fun pages(
            filter: ContentFilter,
            after: String?,
    ): PagesQuery {
        return PagesQuery(
                appInfo = getAppInfo(),
                requestInfo = buildRequestInfo(),
                account = buildAccountInput(),
                filter = filter,
                after = after.presentIfNotNull()
        )
    }

    /**
     * Menus have no sort; paging uses first and after, and the two flags control the count and
     * whether items are included.
     */
    override fun menus(
            filter: MenuFilter?,
            first: Int?,
            after: String?,
            includeMenuCount: Boolean?,
            includeItems: Boolean?
    ): MenusQuery {
        return MenusQuery(
                appInfo = getAppInfo(),
                requestInfo = buildRequestInfo(),
                account = buildAccountInput(),
                filter = filter.presentIfNotNull(),
                first = first.presentIfNotNull(),
                after = after.presentIfNotNull(),
                includeMenuCount = includeMenuCount.presentIfNotNull(),
                includeItems = includeItems.presentIfNotNull()
        )
    }

    /**
     * Resolves content by path: the segments are sent as one list in the given order, unwrapped,
     * so an empty list is passed as it is.
     */
    override fun path(pathSegments: List<String>): PathQuery {
        return PathQuery(
                appInfo = getAppInfo(),
                requestInfo = buildRequestInfo(),
                account = buildAccountInput(),
                pathSegments = pathSegments
        )
    }

    /**
     * maxUnlockableContents and unlockableContentsFilter limit and filter the contents listed
     * under each product, separate from the product filter and paging.
     */
    override fun products(
            filter: ProductFilter?,
            maxUnlockableContents: Int?,
            unlockableContentsFilter: ContentFilter?,
            first: Int?,
            after: String?,
            includeProductCount: Boolean?,
            includeContentCount: Boolean?
    ): ProductsQuery {
        return ProductsQuery(
                appInfo = getAppInfo(),
                requestInfo = buildRequestInfo(),
                account = buildAccountInput(),
                filter = filter.presentIfNotNull(),
                maxUnlockableContents = maxUnlockableContents.presentIfNotNull(),
                unlockableContentsFilter = unlockableContentsFilter.presentIfNotNull(),
                first = first.presentIfNotNull(),
                after = after.presentIfNotNull(),
                includeProductCount = includeProductCount.presentIfNotNull(),
                includeContentCount = includeContentCount.presentIfNotNull(),
        )
    }

    /**
     * Fetches one product by its required id; the remaining flags add subscription and product
     * counts and shape the bundled content.
     */
    override fun product(
            productId: String,
            includeSubscriptionCount: Boolean?,
            includeProductCount: Boolean?,
            includeBundledContent: Boolean?,
            includeResources: Boolean?,
            includeBlocks: Boolean?,
            includeHtml: Boolean?,
            includeSeoMetadata: Boolean?,
            includeContentCount: Boolean?,
            propertyFilter: PropertyFilter?
    ): ProductQuery {
        return ProductQuery(
                appInfo = getAppInfo(),
                requestInfo = buildRequestInfo(),
                account = buildAccountInput(),
                productId = productId,
                includeSubscriptionCount = includeSubscriptionCount.presentIfNotNull(),
                includeProductCount = includeProductCount.presentIfNotNull(),
                includeBundledContent = includeBundledContent.presentIfNotNull(),
                includeResources = includeResources.presentIfNotNull(),
                includeBlocks = includeBlocks.presentIfNotNull(),
                includeHtml = includeHtml.presentIfNotNull(),
                includeSeoMetadata = includeSeoMetadata.presentIfNotNull(),
                includeContentCount = includeContentCount.presentIfNotNull(),
                propertyFilter = propertyFilter.presentIfNotNull()
        )
    }

    /**
     * Two levels of paging and sorting: sort, first and after apply to publications, while
     * contentSort, contentFirst and contentAfter apply to the contents inside each one when
     * includeContents asks for them.
     */
    override fun publications(
            filter: PublicationFilter?,
            sort: List<PublicationSort>?,
            first: Int?,
            after: String?,
            includePublicationCount: Boolean?,
            includeContents: Boolean?,
            contentFilter: ContentFilter?,
            contentSort: List<ContentSort>?,
            contentFirst: Int?,
            contentAfter: String?,
            includeBundledContent: Boolean?,
            includeResources: Boolean?,
            includeBlocks: Boolean?,
            includeHtml: Boolean?,
            includeSeoMetadata: Boolean?,
            includeContentCount: Boolean?,
            propertyFilter: PropertyFilter?
    ): PublicationsQuery {
        return PublicationsQuery(
                appInfo = getAppInfo(),
                requestInfo = buildRequestInfo(),
                account = buildAccountInput(),
                filter = filter.presentIfNotNull(),
                includePublicationCount = includePublicationCount.presentIfNotNull(),
                sort = sort.presentIfNotNull(),
                first = first.presentIfNotNull(),
                after = after.presentIfNotNull(),
                includeContents = includeContents.presentIfNotNull(),
                contentFilter = contentFilter.presentIfNotNull(),
                contentSort = contentSort.presentIfNotNull(),
                contentFirst = contentFirst.presentIfNotNull(),
                contentAfter = contentAfter.presentIfNotNull(),
                includeBundledContent = includeBundledContent.presentIfNotNull(),
                includeResources = includeResources.presentIfNotNull(),
                includeBlocks = includeBlocks.presentIfNotNull(),
                includeHtml = includeHtml.presentIfNotNull(),
                includeSeoMetadata = includeSeoMetadata.presentIfNotNull(),
                includeContentCount = includeContentCount.presentIfNotNull(),
                propertyFilter = propertyFilter.presentIfNotNull()
        )
    }

    /**
     * Lists receipts for the current account input, paged by first and after.
     */
    override fun receipts(
            filter: ReceiptFilter?,
            first: Int?,
            after: String?,
            includeRedirectCount: Boolean?
    ): ReceiptsQuery {
        return ReceiptsQuery(
                appInfo = getAppInfo(),
                requestInfo = buildRequestInfo(),
                account = buildAccountInput(),
                filter = filter.presentIfNotNull(),
                first = first.presentIfNotNull(),
                after = after.presentIfNotNull(),
                includeRedirectCount = includeRedirectCount.presentIfNotNull()
        )
    }

    /**
     * Sends the given codes directly as codes, without an account input, so the codes already
     * stored by the subscription code manager are not added here.
     */
    override fun redeemSubscriptionCodes(subscriptionCodes: List<String>): SubscriptionCodesQuery {
        return SubscriptionCodesQuery(
                appInfo = getAppInfo(),
                requestInfo = buildRequestInfo(),
                codes = subscriptionCodes
        )
    }

    /**
     * Exchanges a required refresh token; no account input is sent.
     */
    override fun refreshSession(refreshToken: String): RefreshSessionQuery {
        return RefreshSessionQuery(
                appInfo = getAppInfo(),
                requestInfo = buildRequestInfo(),
                refreshToken = refreshToken)
    }

    /**
     * The phrase is required; fields, findAll and fuzzy control matching, while sortPages and
     * sortResults order the pages and the search results.
     */
    override fun search(
            phrase: String,
            fields: List<SearchField>?,
            findAll: Boolean?,
            fuzzy: Boolean?,
            sortPages: List<PageSort>?,
            sortResults: List<ResultSort>?,
            contentFilter: ContentFilter?,
            first: Int?,
            after: String?,
            includeSearchCount: Boolean?,
            includeBundledContent: Boolean?,
            includeResources: Boolean?,
            includeBlocks: Boolean?,
            includeHtml: Boolean?,
            includeSeoMetadata: Boolean?,
            includeContentCount: Boolean?,
            propertyFilter: PropertyFilter?)
    : SearchQuery {
        // sortResults is passed as the query's sortSearchResults field; every other argument keeps
        // its name.
        return SearchQuery(
                appInfo = getAppInfo(),
                requestInfo = buildRequestInfo(),
                account = buildAccountInput(),
                phrase = phrase,
                fields = fields.presentIfNotNull(),
                findAll = findAll.presentIfNotNull(),
                fuzzy = fuzzy.presentIfNotNull(),
                sortPages = sortPages.presentIfNotNull(),
                sortSearchResults = sortResults.presentIfNotNull(),
                contentFilter = contentFilter.presentIfNotNull(),
                first = first.presentIfNotNull(),
                after = after.presentIfNotNull(),
                includeSearchCount = includeSearchCount.presentIfNotNull(),
                includeBundledContent = includeBundledContent.presentIfNotNull(),
                includeResources = includeResources.presentIfNotNull(),
                includeBlocks = includeBlocks.presentIfNotNull(),
                includeHtml = includeHtml.presentIfNotNull(),
                includeSeoMetadata = includeSeoMetadata.presentIfNotNull(),
                includeContentCount = includeContentCount.presentIfNotNull(),
                propertyFilter = propertyFilter.presentIfNotNull()
        )
    }

    /**
     * Validates a session by access token; a missing refresh token is wrapped, so the query can be
     * built with the access token alone.
     */
    override fun session(accessToken: String, refreshToken: String?): SessionQuery {
        return SessionQuery(
                appInfo = getAppInfo(),
                requestInfo = buildRequestInfo(),
                accessToken = accessToken,
                refreshToken = refreshToken.presentIfNotNull()
        )
    }

    /**
     * Settings are paged with first and after and filtered by the optional SettingFilter.
     */
    override fun settings(
            filter: SettingFilter?,
            first: Int?,
            after: String?,
            includeSettingCount: Boolean?
    ): SettingsQuery {
        return SettingsQuery(
                appInfo = getAppInfo(),
                requestInfo = buildRequestInfo(),
                account = buildAccountInput(),
                filter = filter.presentIfNotNull(),
                first = first.presentIfNotNull(),
                after = after.presentIfNotNull(),
                includeSettingCount = includeSettingCount.presentIfNotNull()
        )
    }

    /**
     * Lists subscriptions with optional filter, sort order and paging, plus an optional total
     * count.
     */
    override fun subscriptions(
            filter: SubscriptionFilter?,
            sort: List<SubscriptionSort>?,
            first: Int?,
            after: String?,
            includeSubscriptionCount: Boolean?
    ): SubscriptionsQuery {
        return SubscriptionsQuery(
                appInfo = getAppInfo(),
                requestInfo = buildRequestInfo(),
                account = buildAccountInput(),
                filter = filter.presentIfNotNull(),
                sort = sort.presentIfNotNull(),
                first = first.presentIfNotNull(),
                after = after.presentIfNotNull(),
                includeSubscriptionCount = includeSubscriptionCount.presentIfNotNull()
        )
    }

    /**
     * Like publications, with taxonomy-level filter, sort and paging and a second content-level
     * set; includeTaxonomySeoMetadata is for the taxonomy itself, while includeSeoMetadata is for
     * its contents.
     */
    override fun taxonomies(
            filter: TaxonomyFilter?,
            sort: List<TaxonomySort>?,
            first: Int?,
            after: String?,
            includeTaxonomyCount: Boolean?,
            includeTaxonomySeoMetadata: Boolean?,
            includeContents: Boolean?,
            contentFilter: ContentFilter?,
            contentSort: List<ContentSort>?,
            contentFirst: Int?,
            contentAfter: String?,
            includeBundledContent: Boolean?,
            includeResources: Boolean?,
            includeBlocks: Boolean?,
            includeHtml: Boolean?,
            includeSeoMetadata: Boolean?,
            includeContentCount: Boolean?,
            propertyFilter: PropertyFilter?
    ): TaxonomiesQuery {
        return TaxonomiesQuery(
                appInfo = getAppInfo(),
                requestInfo = buildRequestInfo(),
                account = buildAccountInput(),
                filter = filter.presentIfNotNull(),
                includeTaxonomyCount = includeTaxonomyCount.presentIfNotNull(),
                includeTaxonomySeoMetadata = includeTaxonomySeoMetadata.presentIfNotNull(),
                sort = sort.presentIfNotNull(),
                first = first.presentIfNotNull(),
                after = after.presentIfNotNull(),
                includeContents = includeContents.presentIfNotNull(),
                contentFilter = contentFilter.presentIfNotNull(),
                contentSort = contentSort.presentIfNotNull(),
                contentFirst = contentFirst.presentIfNotNull(),
                contentAfter = contentAfter.presentIfNotNull(),
                includeBundledContent = includeBundledContent.presentIfNotNull(),
                includeResources = includeResources.presentIfNotNull(),
                includeBlocks = includeBlocks.presentIfNotNull(),
                includeHtml = includeHtml.presentIfNotNull(),
                includeSeoMetadata = includeSeoMetadata.presentIfNotNull(),
                includeContentCount = includeContentCount.presentIfNotNull(),
                propertyFilter = propertyFilter.presentIfNotNull()
        )
    }

}
