/*
 * Declares one CatalogQuery data class per catalog operation. CatalogQuery reads each class's own
 * fields by reflection, so a property's name becomes both the variable name and the root-field
 * argument, and its Kotlin type sets the declared GraphQL type. A plain type is required: String
 * gives String!, AppInfo gives AppInfo!, List<String> gives [String!]!. Optional drops the outer
 * !, so Optional<List<CollectionSort>?> gives [CollectionSort!], and an Absent value is left out
 * of the variables. Renaming or retyping a property therefore changes the request the server
 * receives.
 */
package com.raltalor.purple.android.catalog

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
import cataloginput.Receipt
import cataloginput.ReceiptFilter
import cataloginput.RequestInfo
import cataloginput.ResultSort
import cataloginput.SettingFilter
import cataloginput.SubscriptionFilter
import cataloginput.SubscriptionSort
import cataloginput.TaxonomyFilter
import cataloginput.TaxonomySort
import com.apollographql.apollo3.api.Optional
import com.raltalor.purple.android.catalog.type.AssignmentMode
import com.raltalor.purple.android.catalog.type.SearchField

// The operations of the catalog's GraphQL API that catalog.graphql.DefaultQueryProvider builds (see CatalogQuery).

data class AccountQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
) : CatalogQuery()

/**
 * Same shared inputs as AccountQuery plus an AccountInput; the root field appInfo takes an
 * argument of the same name.
 */
data class AppInfoQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
    val account: AccountInput,
) : CatalogQuery()

/**
 * Takes the account id as a plain String! rather than an AccountInput; Gson writes assignmentMode
 * as the constant's name, e.g. REASSIGN.
 */
data class AssignmentQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
    val accountId: String,
    val assignmentMode: AssignmentMode,
) : CatalogQuery()

/**
 * 18 variables: only appInfo, requestInfo and account are required, and every other one is
 * declared nullable and may be left Absent.
 */
data class CollectionsQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
    val account: AccountInput,
    val filter: Optional<CollectionFilter?>,
    val sort: Optional<List<CollectionSort>?>,
    val first: Optional<Int?>,
    val after: Optional<String?>,
    val includeCollectionCount: Optional<Boolean?>,
    val includeElements: Optional<Boolean?>,
    val elementsFirst: Optional<Int?>,
    val elementsAfter: Optional<String?>,
    val includeBundledContent: Optional<Boolean?>,
    val includeResources: Optional<Boolean?>,
    val includeBlocks: Optional<Boolean?>,
    val includeHtml: Optional<Boolean?>,
    val includeSeoMetadata: Optional<Boolean?>,
    val includeContentCount: Optional<Boolean?>,
    val propertyFilter: Optional<PropertyFilter?>,
) : CatalogQuery()

/**
 * receipts is required and always sent, an empty list as [], declared [Receipt!]!; only options
 * may be Absent.
 */
data class ConsumeReceiptsQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
    val account: AccountInput,
    val receipts: List<Receipt>,
    val options: Optional<ConsumeOptions?>,
) : CatalogQuery()

/**
 * CollectionsQuery's variables without the collection count and element paging: 14 in all, the
 * first three required.
 */
data class ContentsQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
    val account: AccountInput,
    val filter: Optional<ContentFilter?>,
    val sort: Optional<List<ContentSort>?>,
    val first: Optional<Int?>,
    val after: Optional<String?>,
    val includeBundledContent: Optional<Boolean?>,
    val includeResources: Optional<Boolean?>,
    val includeBlocks: Optional<Boolean?>,
    val includeHtml: Optional<Boolean?>,
    val includeSeoMetadata: Optional<Boolean?>,
    val includeContentCount: Optional<Boolean?>,
    val propertyFilter: Optional<PropertyFilter?>,
) : CatalogQuery()

/**
 * username is String!, while password is a nullable String that is left out of the variables when
 * Absent.
 */
data class CredentialsLoginQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
    val username: String,
    val password: Optional<String?>,
) : CatalogQuery()

/**
 * No AccountInput: besides the shared inputs only the required externalToken is sent.
 */
data class ExternalTokenLoginQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
    val externalToken: String,
) : CatalogQuery()

/**
 * Operation Login with root field login; accessToken is the one required variable beyond the
 * shared inputs.
 */
data class LoginQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
    val accessToken: String,
) : CatalogQuery()

/**
 * Pages menus through first and after but has no sort variable, unlike most list queries here.
 */
data class MenusQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
    val account: AccountInput,
    val filter: Optional<MenuFilter?>,
    val first: Optional<Int?>,
    val after: Optional<String?>,
    val includeMenuCount: Optional<Boolean?>,
    val includeItems: Optional<Boolean?>,
) : CatalogQuery()

/**
 * filter is a bare ContentFilter, so it is declared ContentFilter! and must be given; only after
 * can be Absent.
 */
data class PageQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
    val account: AccountInput,
    val filter: ContentFilter,
    val after: Optional<String?>,
) : CatalogQuery()

/**
 * Same variables as PageQuery; only the operation name Pages and the root field pages differ.
 */
data class PagesQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
    val account: AccountInput,
    val filter: ContentFilter,
    val after: Optional<String?>,
) : CatalogQuery()

/**
 * pathSegments is declared [String!]! and always sent, an empty list as [].
 */
data class PathQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
    val account: AccountInput,
    val pathSegments: List<String>,
) : CatalogQuery()

/**
 * One product by the required productId, with nullable Boolean variables for subscription, product
 * and content counts and for the content parts to include.
 */
data class ProductQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
    val account: AccountInput,
    val productId: String,
    val includeSubscriptionCount: Optional<Boolean?>,
    val includeProductCount: Optional<Boolean?>,
    val includeBundledContent: Optional<Boolean?>,
    val includeResources: Optional<Boolean?>,
    val includeBlocks: Optional<Boolean?>,
    val includeHtml: Optional<Boolean?>,
    val includeSeoMetadata: Optional<Boolean?>,
    val includeContentCount: Optional<Boolean?>,
    val propertyFilter: Optional<PropertyFilter?>,
) : CatalogQuery()

/**
 * maxUnlockableContents and unlockableContentsFilter are declared Int and ContentFilter, both
 * nullable, next to the paging pair first and after.
 */
data class ProductsQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
    val account: AccountInput,
    val filter: Optional<ProductFilter?>,
    val maxUnlockableContents: Optional<Int?>,
    val unlockableContentsFilter: Optional<ContentFilter?>,
    val first: Optional<Int?>,
    val after: Optional<String?>,
    val includeProductCount: Optional<Boolean?>,
    val includeContentCount: Optional<Boolean?>,
) : CatalogQuery()

/**
 * 20 variables with two paging pairs: first and after for the root field's list, contentFirst and
 * contentAfter for the nested contents.
 */
data class PublicationsQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
    val account: AccountInput,
    val filter: Optional<PublicationFilter?>,
    val includePublicationCount: Optional<Boolean?>,
    val sort: Optional<List<PublicationSort>?>,
    val first: Optional<Int?>,
    val after: Optional<String?>,
    val includeContents: Optional<Boolean?>,
    val contentFilter: Optional<ContentFilter?>,
    val contentSort: Optional<List<ContentSort>?>,
    val contentFirst: Optional<Int?>,
    val contentAfter: Optional<String?>,
    val includeBundledContent: Optional<Boolean?>,
    val includeResources: Optional<Boolean?>,
    val includeBlocks: Optional<Boolean?>,
    val includeHtml: Optional<Boolean?>,
    val includeSeoMetadata: Optional<Boolean?>,
    val includeContentCount: Optional<Boolean?>,
    val propertyFilter: Optional<PropertyFilter?>,
) : CatalogQuery()

/**
 * Receipts paged with first and after; includeRedirectCount is a nullable Boolean.
 */
data class ReceiptsQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
    val account: AccountInput,
    val filter: Optional<ReceiptFilter?>,
    val first: Optional<Int?>,
    val after: Optional<String?>,
    val includeRedirectCount: Optional<Boolean?>,
) : CatalogQuery()

/**
 * Only refreshToken, as String!, is sent beyond the shared inputs; there is no AccountInput.
 */
data class RefreshSessionQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
    val refreshToken: String,
) : CatalogQuery()

/**
 * phrase is the one required String!; fields becomes [SearchField!] and the two sort lists
 * [PageSort!] and [ResultSort!], all nullable.
 */
data class SearchQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
    val account: AccountInput,
    val phrase: String,
    val fields: Optional<List<SearchField>?>,
    val findAll: Optional<Boolean?>,
    val fuzzy: Optional<Boolean?>,
    val sortPages: Optional<List<PageSort>?>,
    val sortSearchResults: Optional<List<ResultSort>?>,
    val contentFilter: Optional<ContentFilter?>,
    val first: Optional<Int?>,
    val after: Optional<String?>,
    val includeSearchCount: Optional<Boolean?>,
    val includeBundledContent: Optional<Boolean?>,
    val includeResources: Optional<Boolean?>,
    val includeBlocks: Optional<Boolean?>,
    val includeHtml: Optional<Boolean?>,
    val includeSeoMetadata: Optional<Boolean?>,
    val includeContentCount: Optional<Boolean?>,
    val propertyFilter: Optional<PropertyFilter?>,
) : CatalogQuery()

/**
 * accessToken is required while refreshToken is nullable, so this query can be sent with the
 * access token alone.
 */
data class SessionQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
    val accessToken: String,
    val refreshToken: Optional<String?>,
) : CatalogQuery()

/**
 * Settings paged with first and after, with a nullable includeSettingCount.
 */
data class SettingsQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
    val account: AccountInput,
    val filter: Optional<SettingFilter?>,
    val first: Optional<Int?>,
    val after: Optional<String?>,
    val includeSettingCount: Optional<Boolean?>,
) : CatalogQuery()

/**
 * With the fields in declaration order this sends query SubscriptionCodes($appInfo: AppInfo!,
 * $requestInfo: RequestInfo!, $codes: [String!]!) { subscriptionCodes(appInfo: $appInfo,
 * requestInfo: $requestInfo, codes: $codes) }.
 */
data class SubscriptionCodesQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
    val codes: List<String>,
) : CatalogQuery()

/**
 * Subscriptions with sort declared [SubscriptionSort!] and paging by first and after.
 */
data class SubscriptionsQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
    val account: AccountInput,
    val filter: Optional<SubscriptionFilter?>,
    val sort: Optional<List<SubscriptionSort>?>,
    val first: Optional<Int?>,
    val after: Optional<String?>,
    val includeSubscriptionCount: Optional<Boolean?>,
) : CatalogQuery()

/**
 * 21 variables; includeTaxonomySeoMetadata is separate from includeSeoMetadata, and nested content
 * paging uses contentFirst and contentAfter.
 */
data class TaxonomiesQuery(
    val appInfo: AppInfo,
    val requestInfo: RequestInfo,
    val account: AccountInput,
    val filter: Optional<TaxonomyFilter?>,
    val includeTaxonomyCount: Optional<Boolean?>,
    val includeTaxonomySeoMetadata: Optional<Boolean?>,
    val sort: Optional<List<TaxonomySort>?>,
    val first: Optional<Int?>,
    val after: Optional<String?>,
    val includeContents: Optional<Boolean?>,
    val contentFilter: Optional<ContentFilter?>,
    val contentSort: Optional<List<ContentSort>?>,
    val contentFirst: Optional<Int?>,
    val contentAfter: Optional<String?>,
    val includeBundledContent: Optional<Boolean?>,
    val includeResources: Optional<Boolean?>,
    val includeBlocks: Optional<Boolean?>,
    val includeHtml: Optional<Boolean?>,
    val includeSeoMetadata: Optional<Boolean?>,
    val includeContentCount: Optional<Boolean?>,
    val propertyFilter: Optional<PropertyFilter?>,
) : CatalogQuery()
