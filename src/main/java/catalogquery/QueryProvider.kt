/*
 * Declares one factory method for each catalog GraphQL operation, each returning the Apollo query
 * class of that name, plus an extension that turns a nullable value into an Apollo Optional.
 * Required arguments are non-null parameters, and every other one defaults to null, so callers
 * name only the arguments they need. An implementation can pass each one through presentIfNotNull.
 * The inputs are the map-backed JsonInput classes, handed on as given.
 */
package catalogquery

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
import cataloginput.Receipt
import cataloginput.ReceiptFilter
import cataloginput.ResultSort
import cataloginput.SettingFilter
import cataloginput.SubscriptionFilter
import cataloginput.SubscriptionSort
import cataloginput.TaxonomyFilter
import cataloginput.TaxonomySort
import com.apollographql.apollo3.api.Optional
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
import com.raltalor.purple.android.catalog.type.SearchField

/**
 * Builds the operations of the catalog's GraphQL API, each with the app, device and account it is asked for.
 * Arguments left null are not sent.
 */
interface QueryProvider {

    fun account(): AccountQuery

    /**
     * The mode is required and is an enum generated from the schema, so only its declared values
     * can be passed.
     */
    fun assignment(assignmentMode: AssignmentMode): AssignmentQuery

    /**
     * first and after page the collections themselves, while elementsFirst and elementsAfter page
     * the elements inside each collection. The include flags and propertyFilter shape what each
     * returned item carries.
     */
    fun collections(
        filter: CollectionFilter? = null,
        sort: List<CollectionSort>? = null,
        first: Int? = null,
        after: String? = null,
        includeCollectionCount: Boolean? = null,
        includeElements: Boolean? = null,
        elementsFirst: Int? = null,
        elementsAfter: String? = null,
        includeBundledContent: Boolean? = null,
        includeResources: Boolean? = null,
        includeBlocks: Boolean? = null,
        includeHtml: Boolean? = null,
        includeSeoMetadata: Boolean? = null,
        includeContentCount: Boolean? = null,
        propertyFilter: PropertyFilter? = null,
    ): CollectionsQuery

    /**
     * receipts is required and non-null, and its entries are sent as the JSON objects they wrap;
     * consumeOptions may be left out.
     */
    fun consumeReceipts(receipts: List<Receipt>, consumeOptions: ConsumeOptions? = null): ConsumeReceiptsQuery

    /**
     * Takes the same paging pair and include flags as collections, without the nested element
     * paging.
     */
    fun contents(
        filter: ContentFilter? = null,
        sort: List<ContentSort>? = null,
        first: Int? = null,
        after: String? = null,
        includeBundledContent: Boolean? = null,
        includeResources: Boolean? = null,
        includeBlocks: Boolean? = null,
        includeHtml: Boolean? = null,
        includeSeoMetadata: Boolean? = null,
        includeContentCount: Boolean? = null,
        propertyFilter: PropertyFilter? = null,
    ): ContentsQuery

    /**
     * Only the username is required; a null password leaves that variable out.
     */
    fun credentialsLogin(username: String, password: String? = null): CredentialsLoginQuery

    fun externalTokenLogin(externalToken: String): ExternalTokenLoginQuery

    fun info(): AppInfoQuery

    fun login(accessToken: String): LoginQuery

    /**
     * page and pages take the same required filter and optional cursor and no page size; they
     * differ only in the query class they return.
     */
    fun page(filter: ContentFilter, after: String? = null): PageQuery

    fun pages(filter: ContentFilter, after: String? = null): PagesQuery

    fun menus(
        filter: MenuFilter? = null,
        first: Int? = null,
        after: String? = null,
        includeMenuCount: Boolean? = null,
        includeItems: Boolean? = null,
    ): MenusQuery

    /**
     * The path is given as its segments, in order.
     */
    fun path(pathSegments: List<String>): PathQuery

    /**
     * maxUnlockableContents and unlockableContentsFilter limit and select the contents listed
     * under each product. They are separate from first and after, which page the products.
     */
    fun products(
        filter: ProductFilter? = null,
        maxUnlockableContents: Int? = null,
        unlockableContentsFilter: ContentFilter? = null,
        first: Int? = null,
        after: String? = null,
        includeProductCount: Boolean? = null,
        includeContentCount: Boolean? = null,
    ): ProductsQuery

    /**
     * Fetches one product by its required id, with no paging arguments.
     */
    fun product(
        productId: String,
        includeSubscriptionCount: Boolean? = null,
        includeProductCount: Boolean? = null,
        includeBundledContent: Boolean? = null,
        includeResources: Boolean? = null,
        includeBlocks: Boolean? = null,
        includeHtml: Boolean? = null,
        includeSeoMetadata: Boolean? = null,
        includeContentCount: Boolean? = null,
        propertyFilter: PropertyFilter? = null,
    ): ProductQuery

    /**
     * Has two levels of paging. filter, sort, first and after apply to the publications, and the
     * content-prefixed arguments apply to the contents nested in each publication.
     */
    fun publications(
        filter: PublicationFilter? = null,
        sort: List<PublicationSort>? = null,
        first: Int? = null,
        after: String? = null,
        includePublicationCount: Boolean? = null,
        includeContents: Boolean? = null,
        contentFilter: ContentFilter? = null,
        contentSort: List<ContentSort>? = null,
        contentFirst: Int? = null,
        contentAfter: String? = null,
        includeBundledContent: Boolean? = null,
        includeResources: Boolean? = null,
        includeBlocks: Boolean? = null,
        includeHtml: Boolean? = null,
        includeSeoMetadata: Boolean? = null,
        includeContentCount: Boolean? = null,
        propertyFilter: PropertyFilter? = null,
    ): PublicationsQuery

    /**
     * Takes only a filter and paging; includeRedirectCount is its one include flag.
     */
    fun receipts(
        filter: ReceiptFilter? = null,
        first: Int? = null,
        after: String? = null,
        includeRedirectCount: Boolean? = null,
    ): ReceiptsQuery

    /**
     * The codes are sent as a list, so several can be redeemed in one operation.
     */
    fun redeemSubscriptionCodes(subscriptionCodes: List<String>): SubscriptionCodesQuery

    /**
     * Needs only the refresh token, unlike session, which takes an access token with an optional
     * refresh token.
     */
    fun refreshSession(refreshToken: String): RefreshSessionQuery

    /**
     * phrase is the one required argument. fields restricts where it is matched, sortPages and
     * sortResults order pages and results separately, and contentFilter narrows the contents
     * searched.
     */
    fun search(
        phrase: String,
        fields: List<SearchField>? = null,
        findAll: Boolean? = null,
        fuzzy: Boolean? = null,
        sortPages: List<PageSort>? = null,
        sortResults: List<ResultSort>? = null,
        contentFilter: ContentFilter? = null,
        first: Int? = null,
        after: String? = null,
        includeSearchCount: Boolean? = null,
        includeBundledContent: Boolean? = null,
        includeResources: Boolean? = null,
        includeBlocks: Boolean? = null,
        includeHtml: Boolean? = null,
        includeSeoMetadata: Boolean? = null,
        includeContentCount: Boolean? = null,
        propertyFilter: PropertyFilter? = null,
    ): SearchQuery

    fun session(accessToken: String, refreshToken: String? = null): SessionQuery

    /**
     * Settings and subscriptions share the same filter and paging shape; only subscriptions also
     * takes a sort list.
     */
    fun settings(
        filter: SettingFilter? = null,
        first: Int? = null,
        after: String? = null,
        includeSettingCount: Boolean? = null,
    ): SettingsQuery

    fun subscriptions(
        filter: SubscriptionFilter? = null,
        sort: List<SubscriptionSort>? = null,
        first: Int? = null,
        after: String? = null,
        includeSubscriptionCount: Boolean? = null,
    ): SubscriptionsQuery

    /**
     * Mirrors publications: filter, sort and paging at the taxonomy level, plus content-prefixed
     * arguments for the contents nested in each taxonomy. It also has its own flag for taxonomy
     * SEO metadata beside includeSeoMetadata.
     */
    fun taxonomies(
        filter: TaxonomyFilter? = null,
        sort: List<TaxonomySort>? = null,
        first: Int? = null,
        after: String? = null,
        includeTaxonomyCount: Boolean? = null,
        includeTaxonomySeoMetadata: Boolean? = null,
        includeContents: Boolean? = null,
        contentFilter: ContentFilter? = null,
        contentSort: List<ContentSort>? = null,
        contentFirst: Int? = null,
        contentAfter: String? = null,
        includeBundledContent: Boolean? = null,
        includeResources: Boolean? = null,
        includeBlocks: Boolean? = null,
        includeHtml: Boolean? = null,
        includeSeoMetadata: Boolean? = null,
        includeContentCount: Boolean? = null,
        propertyFilter: PropertyFilter? = null,
    ): TaxonomiesQuery
}

/**
 * This value as a variable of a query: present, or absent (not sent) when null.
 */
fun <T : Any> T?.presentIfNotNull(): Optional<T> = Optional.presentIfNotNull(this)
