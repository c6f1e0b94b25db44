/*
 * Reads the fragment's launch arguments once, at construction, and turns them into what the issue
 * pager needs: a pager configuration that merges those arguments with app resource flags, a
 * storytelling web configuration, and the content providers. createStorytellingConfig registers
 * named JavaScript bridge objects as lambdas that take a WebView, and each lambda delegates to an
 * injected factory or constructor. It also adds four request handlers, each wrapped in
 * RequestHandlerAdapter. createPurpleContentProvider fetches the issue content provider for
 * contentId, and createContentProvider adapts an IssueContentProvider to the ContentProvider type
 * that the config builder accepts.
 */
package com.raltalor.purple.android.presenter.storytelling

import android.app.Application
import android.content.res.Resources
import android.os.Bundle
import android.webkit.WebView
import com.raltalor.purple.android.catalog.graphql.GraphQLCatalogRepository
import com.raltalor.purple.android.commons.bundle.ContentBundle
import com.raltalor.purple.android.kiosk.IssueContentManager
import com.raltalor.purple.android.catalog.db.catalog.CatalogPublicationTocStyle as TocStyle
import com.raltalor.purple.android.ui.web.AndroidAssetsRequestHandler
import com.raltalor.purple.android.ui.web.AppJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.BookmarkJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.CatalogJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.ConsentJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.ContentJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.DynamicResourcesRequestHandler
import com.raltalor.purple.android.ui.web.EntitlementJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.IssueContentRequestHandler
import com.raltalor.purple.android.ui.web.IssueJavaScriptInterfaceFactoryFactory
import com.raltalor.purple.android.ui.web.IssuePagerJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.MediaJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.PurpleWebViewJavaScriptInterface
import com.raltalor.purple.android.ui.web.RequestHandlerAdapter
import com.raltalor.purple.android.ui.web.ShareJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.StateJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.StoreJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.TrackingJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.bookmark.BookmarkResourcesRequestHandler
import com.raltalor.purple.storytellingengine.android.StorytellingWebConfig
import content.ContentIdentifier
import pager.FragmentHelper
import pager.IssuePagerConfiguration
import app.R
import issues.DownloadableIssueService
import issues.IssueContentProvider
import provider.ContentProvider
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import appresources.AppResourcesManager
import parser.ContentFitStrategyParser
import adapter.ContentProviderAdapter
import kotlinx.coroutines.runBlocking

/**
 * Each instance is bound to one Bundle. Construction throws IllegalStateException through
 * checkNotNull if ARG_ISSUE_ID, ARG_CONTENT_ID, ARG_CONTENT_NAME or ARG_CONTENT_BUNDLE is absent.
 * Absent Boolean flags read as false. ARG_TOC_STYLE is an ordinal into TocStyle.values(), so a
 * missing key reads 0 and selects the first constant, while a number past the last constant throws
 * on construction.
 */
class IssuePagerFragmentModule(
    arguments: Bundle
) {

    /**
     * Leaves this module only through createPagerConfiguration. The issue pager bridge reads the
     * issue id back from the fragment's own configuration instead.
     */
    private val issueId =
        checkNotNull(arguments.getString("ARG_ISSUE_ID"))

    /**
     * The identifier of the content to load.
     */
    internal val contentId: String =
        checkNotNull(arguments.getString("ARG_CONTENT_ID"))

    /**
     * A name used to identify the content as a nice title.
     */
    private val contentName: String =
        checkNotNull(arguments.getString("ARG_CONTENT_NAME"))

    /**
     * The content bundle
     */
    private val contentBundle: ContentBundle =
        checkNotNull(arguments.getParcelable<ContentBundle>("ARG_CONTENT_BUNDLE"))

    /**
     * If TOC is disabled
     */
    private val disableTocButton: Boolean =
        arguments.getBoolean("ARG_DISABLE_TOC_BUTTON", false)

    /**
     * The [TocStyle] to access the TOC
     */
    private val tocStyle: TocStyle =
        TocStyle.values()[arguments.getInt("ARG_TOC_STYLE")]

    /**
     * If TOC page labels is enabled
     */
    private val tocPageLabelsEnabled =
        arguments.getBoolean("ARG_TOC_PAGE_LABELS_ENABLED")

    /**
     * If Preview is enabled
     */
    private val preview =
        arguments.getBoolean("ARG_PREVIEW")

    /**
     * Forces the visibility of content Shares icon button
     */
    private val forceContentSharingEnabled =
        arguments.getBoolean("ARG_FORCE_CONTENT_SHARING_ENABLED")

    /**
     * Hide the visibility of content Shares icon button
     */
    private val contentShareIconDisabled =
        arguments.getBoolean("ARG_CONTENT_SHARE_ICON_DISABLED")

    /**
     * Resource flags are read from the given application's resources on every call rather than
     * being stored in fields, so they reflect that Resources object's current configuration.
     */
    fun createPagerConfiguration(application: Application): IssuePagerConfiguration {
        return application.resources.run {
            val isTablet = getBoolean(R.bool.is_tablet)
            val showPageLabels = getBoolean(R.bool.show_page_labels)
            val isBookmarksEnabled = getBoolean(R.bool.show_bookmarks)
            // Sharing needs the resource flag on and the argument off. For example,
            // show_content_share true with ARG_CONTENT_SHARE_ICON_DISABLED true yields false.
            // forceContentSharingEnabled is not combined here but passed on separately.
            val isShareEnabled = getBoolean(R.bool.show_content_share) && !contentShareIconDisabled
            val isPurpleShareEnabled = getBoolean(R.bool.show_purple_share)

            // showPageLabels comes from resources and tocPageLabelsEnabled comes from arguments.
            // Both are passed unmerged, so the consumer decides how they interact.
            IssuePagerConfiguration(
                issueId = issueId,
                contentId = contentId,
                contentName = contentName,
                contentBundle = contentBundle,
                isTablet = isTablet,
                isBookmarkEnabled = isBookmarksEnabled,
                isShareEnabled = isShareEnabled,
                isPurpleShareEnabled = isPurpleShareEnabled,
                showPageLabels = showPageLabels,
                disableTocButton = disableTocButton,
                tocStyle = tocStyle,
                tocPageLabelsEnabled = tocPageLabelsEnabled,
                preview = preview,
                forceContentSharingEnabled = forceContentSharingEnabled
            )
        }
    }

    /**
     * Uses the passed resources parameter, not application.resources, for the fit strategy and the
     * debug flag. Each bridge is registered as a lambda that receives a WebView as it, so every
     * bridge object is built from whichever WebView the lambda is invoked with, not from one held
     * here.
     */
    fun createStorytellingConfig(
        application: Application,
        contentProvider: ContentProvider,
        dispatcherProvider: DispatcherProvider,
        resources: Resources,
        appResourcesManager: AppResourcesManager,
        issueContentManager: IssueContentManager,
        downloadableIssueService: DownloadableIssueService,
        appJavaScriptInterfaceFactory: AppJavaScriptInterfaceFactory,
        bookmarkJavaScriptInterfaceFactory: BookmarkJavaScriptInterfaceFactory,
        catalogCatalogJavaScriptInterfaceFactory: CatalogJavaScriptInterfaceFactory,
        consentJavaScriptInterfaceFactory: ConsentJavaScriptInterfaceFactory,
        contentJavaScriptInterfaceFactory: ContentJavaScriptInterfaceFactory,
        entitlementJavaScriptInterfaceFactory: EntitlementJavaScriptInterfaceFactory,
        issueJavaScriptInterfaceFactoryFactory: IssueJavaScriptInterfaceFactoryFactory,
        issuePagerJavaScriptInterfaceFactory: IssuePagerJavaScriptInterfaceFactory,
        mediaJavaScriptInterfaceFactory: MediaJavaScriptInterfaceFactory,
        shareJavaScriptInterfaceFactory: ShareJavaScriptInterfaceFactory,
        stateJavaScriptInterfaceFactory: StateJavaScriptInterfaceFactory,
        storeJavaScriptInterfaceFactory: StoreJavaScriptInterfaceFactory,
        trackingJavaScriptInterfaceFactory: TrackingJavaScriptInterfaceFactory,
        graphQLCatalogRepository: GraphQLCatalogRepository,
        issuePagerFragment: IssuePagerFragment
    ): StorytellingWebConfig {
        // All settings go onto one Builder inside apply, and build() runs once at the end to
        // produce the returned config.
        return StorytellingWebConfig.Builder().apply {
            setContentIdentifier(ContentIdentifier.create(contentId))
            setContentProvider(contentProvider)
            val contentFitString = resources.getString(R.string.presenter_content_fit_strategy)
            // The fit strategy is parsed from a string resource, so changing the resource value
            // changes the fit used by every pager built with this module.
            val contentFitStrategy = ContentFitStrategyParser.parse(contentFitString)
            // Fourteen interfaces are registered, each under its own underscore-prefixed name. All
            // except _purple go through an injected factory via a private helper below.
            addJavaScriptInterface("_app") {
                createAppInterface(appJavaScriptInterfaceFactory, it)
            }
            // Bookmark, issue, issue pager and purple bridges also receive the fragment. The rest
            // receive only the WebView.
            addJavaScriptInterface("_bookmark") {
                createBookmarkInterface(bookmarkJavaScriptInterfaceFactory, issuePagerFragment, it)
            }
            addJavaScriptInterface("_catalog") {
                createCatalogInterface(catalogCatalogJavaScriptInterfaceFactory, it)
            }
            addJavaScriptInterface("_consent") {
                createConsentInterface(consentJavaScriptInterfaceFactory, it)
            }
            addJavaScriptInterface("_content") {
                createContentInterface(contentJavaScriptInterfaceFactory, it)
            }
            addJavaScriptInterface("_entitlement") {
                createEntitlementInterface(entitlementJavaScriptInterfaceFactory, it)
            }
            // this@IssuePagerFragmentModule is needed because inside apply a plain this is the
            // Builder. createIssueInterface reads contentId and contentBundle from the module it
            // is given.
            addJavaScriptInterface("_issue") {
                createIssueInterface(
                    issueJavaScriptInterfaceFactoryFactory,
                    this@IssuePagerFragmentModule,
                    issuePagerFragment,
                    it
                )
            }
            // This lambda throws when invoked if the fragment has no
            // MultiIssueContentPresenterFragment ancestor.
            addJavaScriptInterface("_issuePager") {
                createIssuePagerInterface(issuePagerFragment, issuePagerJavaScriptInterfaceFactory, it)
            }
            addJavaScriptInterface("_media") {
                createMediaInterface(mediaJavaScriptInterfaceFactory, it)
            }
            addJavaScriptInterface("_share") {
                createShareInterface(shareJavaScriptInterfaceFactory, it)
            }
            addJavaScriptInterface("_state") {
                createStateInterface(stateJavaScriptInterfaceFactory, it)
            }
            addJavaScriptInterface("_store") {
                createStoreInterface(storeJavaScriptInterfaceFactory, it)
            }
            addJavaScriptInterface("_tracking") {
                createTrackingInterface(trackingJavaScriptInterfaceFactory, it)
            }
            // Built directly rather than through a factory, using the dispatcher provider passed
            // to this method.
            addJavaScriptInterface("_purple") {
                createPurpleInterface(dispatcherProvider, issuePagerFragment, it)
            }
            setContentFitStrategy(contentFitStrategy)
            // Engine debugging follows the is_debuggable bool resource, not the build type.
            setDebugEnabled(resources.getBoolean(R.bool.is_debuggable))
            // Every handler is wrapped in RequestHandlerAdapter before it is added. The asset and
            // bookmark handlers need only the Application.
            addRequestHandler(RequestHandlerAdapter(AndroidAssetsRequestHandler(application)))
            addRequestHandler(
                RequestHandlerAdapter(
                    DynamicResourcesRequestHandler(
                        appResourcesManager
                    )
                )
            )
            addRequestHandler(RequestHandlerAdapter(BookmarkResourcesRequestHandler(application)))
            // Issue content requests are served using both the downloadable issue service and the
            // issue content manager passed in.
            addRequestHandler(
                RequestHandlerAdapter(
                    IssueContentRequestHandler(
                        downloadableIssueService,
                        issueContentManager
                    )
                )
            )
        }.build()
    }

    /**
     * Like most helpers below, this one forwards only the WebView to its factory and returns the
     * bridge as Any.
     */
    private fun createConsentInterface(
        consentJavaScriptInterfaceFactory: ConsentJavaScriptInterfaceFactory,
        webView: WebView
    ): Any {
        return consentJavaScriptInterfaceFactory.create(webView)
    }

    private fun createContentInterface(
        contentJavaScriptInterfaceFactory: ContentJavaScriptInterfaceFactory,
        webView: WebView
    ): Any {
        return contentJavaScriptInterfaceFactory.create(webView)
    }

    private fun createEntitlementInterface(
        entitlementJavaScriptInterfaceFactory: EntitlementJavaScriptInterfaceFactory,
        webView: WebView
    ): Any {
        return entitlementJavaScriptInterfaceFactory.create(webView)
    }

    private fun createIssueInterface(
        issueJavaScriptInterfaceFactoryFactory: IssueJavaScriptInterfaceFactoryFactory,
        module: IssuePagerFragmentModule,
        issuePagerFragment: IssuePagerFragment,
        webView: WebView
    ): Any {
        // Passes the module's contentId and contentBundle, both fixed when the module was built
        // from its Bundle.
        return issueJavaScriptInterfaceFactoryFactory.create(
            webView,
            module.contentId, // get contentId
            module.contentBundle,
            issuePagerFragment
        )
    }

    private fun createIssuePagerInterface(
        issuePagerFragment: IssuePagerFragment,
        issuePagerJavaScriptInterfaceFactory: IssuePagerJavaScriptInterfaceFactory,
        webView: WebView
    ): Any {
        // Walks up from issuePagerFragment looking for a MultiIssueContentPresenterFragment. If
        // the lookup returns null, checkNotNull throws IllegalStateException with this message,
        // for example when the pager is hosted in some other parent.
        val fragment: MultiIssueContentPresenterFragment = checkNotNull(
            FragmentHelper.findParentFragment(
                issuePagerFragment,
                MultiIssueContentPresenterFragment::class.java
            )
        ) { "Not used in parent fragment of type MultiIssueContentPresenterFragment" }
        // The issue id comes from the fragment's issuePagerConfiguration, not from this module's
        // issueId field.
        return issuePagerJavaScriptInterfaceFactory.create(
            webView,
            issuePagerFragment.issuePagerConfiguration.issueId,
            fragment
        )
    }

    private fun createMediaInterface(
        mediaJavaScriptInterfaceFactory: MediaJavaScriptInterfaceFactory,
        webView: WebView
    ): Any {
        return mediaJavaScriptInterfaceFactory.create(webView)
    }

    private fun createShareInterface(
        shareJavaScriptInterfaceFactory: ShareJavaScriptInterfaceFactory,
        webView: WebView
    ): Any {
        return shareJavaScriptInterfaceFactory.create(webView)
    }

    private fun createAppInterface(
        appJavaScriptInterfaceFactory: AppJavaScriptInterfaceFactory,
        webView: WebView
    ): Any {
        // Unlike the other helpers that pass only a WebView, this one also passes the literal true
        // to its factory.
        return appJavaScriptInterfaceFactory.create(webView, true)
    }

    private fun createBookmarkInterface(
        bookmarkJavaScriptInterfaceFactory: BookmarkJavaScriptInterfaceFactory,
        issuePagerFragment: IssuePagerFragment,
        webView: WebView
    ): Any {
        // The bookmark bridge receives the pager fragment as well as the WebView.
        return bookmarkJavaScriptInterfaceFactory.create(webView, issuePagerFragment)
    }

    private fun createStateInterface(
        stateJavaScriptInterfaceFactory: StateJavaScriptInterfaceFactory,
        webView: WebView
    ): Any {
        return stateJavaScriptInterfaceFactory.create(webView)
    }

    private fun createStoreInterface(
        storeJavaScriptInterfaceFactory: StoreJavaScriptInterfaceFactory,
        webView: WebView
    ): Any {
        return storeJavaScriptInterfaceFactory.create(webView)
    }

    private fun createTrackingInterface(
        trackingJavaScriptInterfaceFactory: TrackingJavaScriptInterfaceFactory,
        webView: WebView
    ): Any {
        return trackingJavaScriptInterfaceFactory.create(webView)
    }

    private fun createPurpleInterface(
        dispatcherProvider: DispatcherProvider,
        issuePagerFragment: IssuePagerFragment,
        webView: WebView
    ): PurpleWebViewJavaScriptInterface {
        // Returns the concrete PurpleWebViewJavaScriptInterface type instead of Any. It is
        // constructed with the WebView, the dispatcher provider and the pager fragment.
        return PurpleWebViewJavaScriptInterface(
            webView,
            dispatcherProvider,
            issuePagerFragment
        )
    }

    private fun createCatalogInterface(
        catalogCatalogJavaScriptInterfaceFactory: CatalogJavaScriptInterfaceFactory,
        webView: WebView
    ): Any {
        return catalogCatalogJavaScriptInterfaceFactory.create(webView)
    }

    fun createContentProvider(contentProvider: IssueContentProvider): ContentProvider {
        // Wraps the provider in ContentProviderAdapter so it fits the ContentProvider slot that
        // createStorytellingConfig passes to setContentProvider.
        return ContentProviderAdapter(contentProvider)
    }

    fun createPurpleContentProvider(issueContentManager: IssueContentManager): IssueContentProvider {
        // runBlocking holds the calling thread until getContentProvider finishes for contentId.
        // Any exception it throws reaches the caller.
        return runBlocking {
            issueContentManager.getContentProvider(contentId)
        }
    }
}
