/*
 * Holds a repository handle and a request so a coroutine can run the lookup later as a suspend
 * function of its scope.
 */
package com.raltalor.purple.android.ui.web.catalog

import catalogmodel.PathSegment
import jsrequest.PathSegmentsRequest
import kotlinx.coroutines.CoroutineScope

/**
 * Looks up the path segments for the paths of a [PathSegmentsRequest].
 */
internal class CatalogJavaScriptInterfaceLookupPathSegmentsClosure1x1(
    private val catalogInterface: CatalogJavaScriptInterface,
    private val request: PathSegmentsRequest,
) : suspend (CoroutineScope) -> List<PathSegment> {

    /**
     * No context switch happens here, so the lookup runs on the calling coroutine's dispatcher and
     * the repository's list is returned directly.
     */
    override suspend fun invoke(scope: CoroutineScope): List<PathSegment> =
        catalogInterface.repository.lookupPathSegments(request.paths)
}
