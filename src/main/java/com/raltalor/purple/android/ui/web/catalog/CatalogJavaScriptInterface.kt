/*
 * Exposes catalog queries to web pages. Each JavaScript method launches a coroutine on the base
 * scope, and its answer becomes the callback result. Most calls hand their raw params and this
 * interface to a closure object, which reads the request and calls the repository through the
 * internal `dispatchers` and `repository` properties. `getMetadata`, `getProducts` and
 * `lookupPathSegments` run their repository call inside `withContext(dispatcher.io)`.
 */
package com.raltalor.purple.android.ui.web.catalog

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import com.raltalor.purple.android.ui.web.BaseJavaScriptInterface
import com.raltalor.purple.android.ui.web.parseAs
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import jsrequest.PathSegmentsRequest
import kotlinx.coroutines.withContext
import mu.KLogging
import webmodel.ProductsRequest

/**
 * JavaScript interface `_catalog`: the catalog (publications with their issues, menus, metadata, products,
 * subscriptions, taxonomies, redirects, path segments) as the [catalogRepository] answers it. Each call takes its
 * request as JSON; a request that can't be parsed asks with the defaults.
 */
class CatalogJavaScriptInterface @AssistedInject constructor(
    @Assisted webView: WebView,
    internal val dispatcher: DispatcherProvider,
    internal val catalogRepository: CatalogWebRepository,
) : BaseJavaScriptInterface(webView, dispatcher) {

    /**
     * Gives the closure objects the same dispatcher provider the constructor received.
     */
    internal val dispatchers: DispatcherProvider get() = dispatcher

    /**
     * Gives the closure objects the same repository the constructor received.
     */
    internal val repository: CatalogWebRepository get() = catalogRepository

    @JavascriptInterface
    fun getMenus(callbackId: String, params: String) {
        scope.launchForResult(callbackId, block = CatalogJavaScriptInterfaceGetMenusClosure(params, this))
    }

    @JavascriptInterface
    fun getMetadata(callbackId: String) {
        scope.launchForResult(callbackId) {
            withContext(dispatcher.io, CatalogJavaScriptInterfaceGetMetadataClosure1x1(this@CatalogJavaScriptInterface))
        }
    }

    @JavascriptInterface
    fun getProducts(callbackId: String, params: String) {
        scope.launchForResult(callbackId) {
            // Unlike the calls that fall back to defaults, this one needs a parsed
            // `ProductsRequest`.
            val request = parseAs<ProductsRequest>(params).requireValue()
            // `requireNotNull` throws `IllegalArgumentException` when `productId` is null, with
            // the closure as its lazy message.
            val productId = requireNotNull(request.productId, CatalogJavaScriptInterfaceGetProductsProductIdClosure1x1)
            withContext(dispatcher.io, CatalogJavaScriptInterfaceGetProductsClosure1x1(this@CatalogJavaScriptInterface, productId, request))
        }
    }

    @JavascriptInterface
    fun getPublicationProducts(callbackId: String, params: String) {
        scope.launchForResult(callbackId, block = CatalogJavaScriptInterfaceGetPublicationProductsClosure(params, this))
    }

    @JavascriptInterface
    fun getPublications(callbackId: String, params: String) {
        // The closure builds the log message only when debug logging is enabled.
        logger.debug(CatalogJavaScriptInterfaceGetPublicationsClosure(callbackId, params))
        scope.launchForResult(callbackId, block = CatalogJavaScriptInterfaceGetPublicationsClosure2(params, this))
    }

    @JavascriptInterface
    fun getRedirects(callbackId: String, params: String) {
        scope.launchForResult(callbackId, block = CatalogJavaScriptInterfaceGetRedirectsClosure(params, this))
    }

    @JavascriptInterface
    fun getSubscriptions(callbackId: String, params: String) {
        scope.launchForResult(callbackId, block = CatalogJavaScriptInterfaceGetSubscriptionsClosure(params, this))
    }

    @JavascriptInterface
    fun getTaxonomies(callbackId: String, params: String) {
        scope.launchForResult(callbackId, block = CatalogJavaScriptInterfaceGetTaxonomiesClosure(params, this))
    }

    @JavascriptInterface
    fun lookupPathSegments(callbackId: String, params: String) {
        scope.launchForResult(callbackId) {
            // This call also needs a parsed request, with the paths whose segments are looked up.
            val request = parseAs<PathSegmentsRequest>(params).requireValue()
            withContext(dispatcher.io, CatalogJavaScriptInterfaceLookupPathSegmentsClosure1x1(this@CatalogJavaScriptInterface, request))
        }
    }

    companion object : KLogging()
}
