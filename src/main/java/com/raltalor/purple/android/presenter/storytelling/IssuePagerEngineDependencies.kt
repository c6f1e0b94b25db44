/*
 * Gathers everything the storytelling engine of the reader's pages is built from and hands it over
 * in one call. All of it, including the pager fragment, is injected at construction, so an
 * instance is tied to that one fragment. createEngineConfig first builds the content source from
 * the content provider through the given module. It then passes that source, together with the
 * application, dispatchers, resources, issue services and the JavaScript interface factories, to
 * the module's engine builder.
 */
package com.raltalor.purple.android.presenter.storytelling

import android.app.Application
import android.content.res.Resources
import app.issue.pager.IssuePagerModule
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import com.raltalor.purple.android.kiosk.IssueContentManager
import com.raltalor.purple.android.resources.AppResourcesManager
import com.raltalor.purple.android.ui.web.AppJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.BookmarkJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.CatalogJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.ConsentJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.ContentJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.EntitlementJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.IssueJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.IssuePagerJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.MediaJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.ShareJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.StateJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.StoreJavaScriptInterfaceFactory
import com.raltalor.purple.android.ui.web.TrackingJavaScriptInterfaceFactory
import com.raltalor.purple.storytellingengine.android.EngineConfig
import issues.DownloadableIssueService
import javax.inject.Inject
import provider.PurpleContentProvider

/**
 * What [IssuePagerModule.createStorytellingEngine] builds the engine configuration of the reader's pages from: the
 * content files, the app's services and the factories of the JavaScript interfaces of the pages' web widgets.
 */
class IssuePagerEngineDependencies @Inject constructor(
    private val application: Application,
    private val contentProvider: PurpleContentProvider,
    private val dispatcherProvider: DispatcherProvider,
    private val resources: Resources,
    private val appResourcesManager: AppResourcesManager,
    private val issueContentManager: IssueContentManager,
    private val downloadableIssueService: DownloadableIssueService,
    private val appJavaScriptInterfaceFactory: AppJavaScriptInterfaceFactory,
    private val bookmarkJavaScriptInterfaceFactory: BookmarkJavaScriptInterfaceFactory,
    private val catalogJavaScriptInterfaceFactory: CatalogJavaScriptInterfaceFactory,
    private val consentJavaScriptInterfaceFactory: ConsentJavaScriptInterfaceFactory,
    private val contentJavaScriptInterfaceFactory: ContentJavaScriptInterfaceFactory,
    private val entitlementJavaScriptInterfaceFactory: EntitlementJavaScriptInterfaceFactory,
    private val issueJavaScriptInterfaceFactory: IssueJavaScriptInterfaceFactory,
    private val issuePagerJavaScriptInterfaceFactory: IssuePagerJavaScriptInterfaceFactory,
    private val mediaJavaScriptInterfaceFactory: MediaJavaScriptInterfaceFactory,
    private val shareJavaScriptInterfaceFactory: ShareJavaScriptInterfaceFactory,
    private val stateJavaScriptInterfaceFactory: StateJavaScriptInterfaceFactory,
    private val storeJavaScriptInterfaceFactory: StoreJavaScriptInterfaceFactory,
    private val trackingJavaScriptInterfaceFactory: TrackingJavaScriptInterfaceFactory,
    private val issuePagerFragment: IssuePagerFragment,
) {
    // IssuePagerComponentModule.provideEngineConfig calls this with its IssuePagerModule. That
    // provider has no scope, so every injection of EngineConfig runs this again and calls
    // createContentSource again. The arguments are positional: the content source and services
    // come first, then the thirteen JavaScript interface factories in alphabetical order, and the
    // fragment comes last. Adding a factory therefore means adding a constructor parameter here
    // and an argument at the matching place in createStorytellingEngine's parameter list.
    fun createEngineConfig(module: IssuePagerModule): EngineConfig = module.createStorytellingEngine(
        application,
        module.createContentSource(contentProvider),
        dispatcherProvider,
        resources,
        appResourcesManager,
        issueContentManager,
        downloadableIssueService,
        appJavaScriptInterfaceFactory,
        bookmarkJavaScriptInterfaceFactory,
        catalogJavaScriptInterfaceFactory,
        consentJavaScriptInterfaceFactory,
        contentJavaScriptInterfaceFactory,
        entitlementJavaScriptInterfaceFactory,
        issueJavaScriptInterfaceFactory,
        issuePagerJavaScriptInterfaceFactory,
        mediaJavaScriptInterfaceFactory,
        shareJavaScriptInterfaceFactory,
        stateJavaScriptInterfaceFactory,
        storeJavaScriptInterfaceFactory,
        trackingJavaScriptInterfaceFactory,
        issuePagerFragment,
    )
}
