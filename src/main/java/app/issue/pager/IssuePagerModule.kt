/*
 * Reads the pager's launch arguments once, at construction, and turns them into the objects an
 * issue pager needs: a content source, a pager configuration merged with app resource flags, a
 * content provider for the content id, and an engine configuration. Required arguments throw
 * IllegalStateException when absent, so construction fails before any factory method runs. The
 * engine method registers one lazily built JavaScript interface per bridge name, a fullscreen
 * layout strategy and four request interceptors on a builder. The methods share only the parsed
 * argument fields, so they can be called in any order.
 */
package app.issue.pager

import android.app.Application
import android.content.res.Resources
import android.os.Bundle
import com.raltalor.purple.android.R
import com.raltalor.purple.android.commons.bundle.ContentBundle
import com.raltalor.purple.android.kiosk.IssueContentManager
import com.raltalor.purple.android.catalog.db.catalog.CatalogPublicationTocStyle as TocStyle
import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragment
import com.raltalor.purple.android.resources.AppResourcesManager
import com.raltalor.purple.android.ui.web.AndroidAssetsRequestHandler
import com.raltalor.purple.android.ui.web.AppJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.BookmarkJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.CatalogJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.ConsentJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.ContentJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.DynamicResourcesRequestHandler
import com.raltalor.purple.android.ui.web.EntitlementJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.IssueContentRequestHandler
import com.raltalor.purple.android.ui.web.IssueJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.IssuePagerJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.MediaJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.PurpleWebViewJavaScriptInterface
import com.raltalor.purple.android.ui.web.RequestInterceptorAdapter
import com.raltalor.purple.android.ui.web.ShareJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.StateJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.StoreJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.TrackingJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.bookmark.BookmarkResourcesRequestHandler
import com.raltalor.purple.storytellingengine.android.EngineConfig
import content.ContentProvider
import issues.DownloadableIssueService
import contentsource.ContentSourceProvider
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import issues.contentIdToContentKey
import issuesource.ContentSourceImpl
import layout.FullscreenLayoutStrategyFactory
import com.raltalor.purple.android.R as StorytellingR
import pager.IssuePagerConfiguration
import provider.PurpleContentProvider

class IssuePagerModule(arguments: Bundle) {

    /**
     * checkNotNull throws IllegalStateException if the Bundle has no string under this key; the
     * content id, name and bundle below fail the same way.
     */
    private val issueId = checkNotNull(arguments.getString("ARG_ISSUE_ID"))

    private val contentId = checkNotNull(arguments.getString("ARG_CONTENT_ID"))

    private val contentName = checkNotNull(arguments.getString("ARG_CONTENT_NAME"))

    /**
     * getParcelable yields null when the entry is missing or not a ContentBundle, and either case
     * then fails the check.
     */
    private val contentBundle = checkNotNull(arguments.getParcelable<ContentBundle>("ARG_CONTENT_BUNDLE"))

    /**
     * An absent key reads as false here, and the next three booleans fall back to Bundle's own
     * false default.
     */
    private val tocButtonDisabled = arguments.getBoolean("ARG_DISABLE_TOC_BUTTON", false)

    /**
     * The stored int is used as an index into TocStyle.entries: an absent key reads as 0 and picks
     * the first style, 2 picks the third, and a value outside the range throws
     * IndexOutOfBoundsException at construction.
     */
    private val tocStyle = TocStyle.entries[arguments.getInt("ARG_TOC_STYLE")]

    private val tocPageLabelsEnabled = arguments.getBoolean("ARG_TOC_PAGE_LABELS_ENABLED")

    private val previewMode = arguments.getBoolean("ARG_PREVIEW")

    private val contentShareIconDisabled = arguments.getBoolean("ARG_CONTENT_SHARE_ICON_DISABLED")

    /**
     * Keeps no module state, so each call wraps the given provider in a new ContentSourceImpl.
     */
    fun createContentSource(contentProvider: ContentProvider): ContentSourceProvider {
        return ContentSourceImpl(contentProvider)
    }

    fun createContentPresenter(application: Application): IssuePagerConfiguration {
        val resources = application.resources
        val downloadEnabled = resources.getBoolean(R.bool.is_tablet)
        val tags = resources.getBoolean(R.bool.show_page_labels)
        // Share is on only when the resource enables it and the argument does not disable it;
        // resource true with ARG_CONTENT_SHARE_ICON_DISABLED true gives false.
        val share = resources.getBoolean(R.bool.show_content_share) && !contentShareIconDisabled
        val page = resources.getBoolean(R.bool.show_purple_share)
        val fullScreen = resources.getBoolean(R.bool.show_bookmarks)
        // Arguments are positional and several neighbours are Booleans, so swapping two compiles
        // but hands each flag to a different parameter.
        return IssuePagerConfiguration(
            issueId,
            contentId,
            contentName,
            contentBundle,
            downloadEnabled,
            fullScreen,
            share,
            page,
            tags,
            tocButtonDisabled,
            tocStyle,
            tocPageLabelsEnabled,
            previewMode
        )
    }

    /**
     * Asks the manager for the provider of this module's content id and wraps it in a
     * PurpleContentProvider.
     */
    fun createIssueContentProvider(issueContentManager: IssueContentManager): PurpleContentProvider {
        return PurpleContentProvider(issueContentManager.getContentProvider(contentId))
    }

    /**
     * Starts from a fresh builder on every call, so each returned EngineConfig is independent of
     * earlier ones.
     */
    fun createStorytellingEngine(
        application: Application,
        contentProvider: ContentSourceProvider,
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
        issueJavaScriptInterfaceFactoryFactory: IssueJavaScriptInterfaceFactory,
        issuePagerJavaScriptInterfaceFactory: IssuePagerJavaScriptInterfaceFactory,
        mediaJavaScriptInterfaceFactory: MediaJavaScriptInterfaceFactory,
        shareJavaScriptInterfaceFactory: ShareJavaScriptInterfaceFactory,
        stateJavaScriptInterfaceFactory: StateJavaScriptInterfaceFactory,
        storeJavaScriptInterfaceFactory: StoreJavaScriptInterfaceFactory,
        trackingJavaScriptInterfaceFactory: TrackingJavaScriptInterfaceFactory,
        issuePagerFragment: IssuePagerFragment,
    ): EngineConfig {
        val storytellingEngineBuilder = EngineConfig.Builder()
        // Uses the same id-to-key conversion as ContentPresenterConfig.contentKey, so both see one
        // key for one content id.
        storytellingEngineBuilder.setContentKey(contentId.contentIdToContentKey())
        storytellingEngineBuilder.setContentProvider(contentProvider)
        // The fallback string resource is the only input to the fullscreen strategy, which is
        // handed to the builder after the interfaces.
        val fallback = resources.getString(R.string.app_layout_fallback)
        val fullscreenStrategy = FullscreenLayoutStrategyFactory.create(fallback)
        // Each call pairs a bridge name with a lambda that builds the interface from the view it
        // is given; the lambdas capture the fragment, content id and bundle where their factories
        // need them.
        storytellingEngineBuilder.addJavascriptInterface(
            "_app"
        ) { view -> appJavaScriptInterfaceFactory.create(view, true) }
        storytellingEngineBuilder.addJavascriptInterface(
            "_bookmark"
        ) { view -> bookmarkJavaScriptInterfaceFactory.create(view, issuePagerFragment) }
        storytellingEngineBuilder.addJavascriptInterface(
            "_catalog"
        ) { view -> catalogCatalogJavaScriptInterfaceFactory.create(view) }
        storytellingEngineBuilder.addJavascriptInterface(
            "_consent"
        ) { view -> consentJavaScriptInterfaceFactory.create(view) }
        storytellingEngineBuilder.addJavascriptInterface(
            "_content"
        ) { view -> contentJavaScriptInterfaceFactory.create(view) }
        storytellingEngineBuilder.addJavascriptInterface(
            "_entitlement"
        ) { view -> entitlementJavaScriptInterfaceFactory.create(view) }
        storytellingEngineBuilder.addJavascriptInterface(
            "_issue"
        ) { view ->
            issueJavaScriptInterfaceFactoryFactory.create(
                view,
                contentId,
                contentBundle,
                issuePagerFragment
            )
        }
        // The lambda walks up parentFragment links, starting at the fragment's parent and stopping
        // at a null parent, and takes the first MultiIssuePager it meets. If none is found, error
        // throws IllegalStateException, so the fragment must sit inside a MultiIssuePager at some
        // depth. The search runs each time the lambda is invoked, not at registration.
        storytellingEngineBuilder.addJavascriptInterface(
            "_issuePager"
        ) { view ->
            val multiIssuePager: MultiIssuePager =
                (generateSequence(issuePagerFragment.parentFragment) { it.parentFragment }
                    .firstOrNull { it is MultiIssuePager })
                    ?.let { it as? MultiIssuePager }
                    ?: error("Not used in parent fragment of type MultiIssuePager")
            issuePagerJavaScriptInterfaceFactory.create(view, multiIssuePager, )
        }
        storytellingEngineBuilder.addJavascriptInterface(
            "_media",
            { view -> mediaJavaScriptInterfaceFactory.createMediaInterface(view, ) })
        storytellingEngineBuilder.addJavascriptInterface(
            "_share"
        ) { view -> shareJavaScriptInterfaceFactory.create(view) }
        storytellingEngineBuilder.addJavascriptInterface(
            "_state"
        ) { view -> stateJavaScriptInterfaceFactory.create(view) }
        storytellingEngineBuilder.addJavascriptInterface(
            "_store"
        ) { view -> storeJavaScriptInterfaceFactory.create(view) }
        storytellingEngineBuilder.addJavascriptInterface(
            "_tracking"
        ) { view -> trackingJavaScriptInterfaceFactory.create(view) }
        // Built directly rather than through a factory, with the dispatcher provider and the
        // fragment.
        storytellingEngineBuilder.addJavascriptInterface(
            "_purple"
        ) { view -> PurpleWebViewJavaScriptInterface(view, dispatcherProvider, issuePagerFragment) }
        storytellingEngineBuilder.setStrategy(fullscreenStrategy)
        storytellingEngineBuilder.setOptionThree(resources.getBoolean(StorytellingR.bool.site_modules_enabled))
        // Four interceptors are added in this order: Android assets, dynamic app resources,
        // bookmark resources, then issue content; each handler is wrapped in a
        // RequestInterceptorAdapter before it is added.
        storytellingEngineBuilder.addRequestInterceptor(RequestInterceptorAdapter(AndroidAssetsRequestHandler(application)))
        storytellingEngineBuilder.addRequestInterceptor(
            RequestInterceptorAdapter(DynamicResourcesRequestHandler(appResourcesManager))
        )
        storytellingEngineBuilder.addRequestInterceptor(
            RequestInterceptorAdapter(BookmarkResourcesRequestHandler(application))
        )
        storytellingEngineBuilder.addRequestInterceptor(
            RequestInterceptorAdapter(
                IssueContentRequestHandler(
                    downloadableIssueService,
                    issueContentManager,
                )
            )
        )
        // The module keeps nothing from this build, so the result is owned solely by the caller.
        return storytellingEngineBuilder.build()
    }

}
