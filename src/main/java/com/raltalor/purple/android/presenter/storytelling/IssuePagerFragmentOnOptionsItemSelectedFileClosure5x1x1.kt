package com.raltalor.purple.android.presenter.storytelling

import java.io.File

import kotlinx.coroutines.CoroutineScope

/**
 * Resolves the local file for the given file name through the content provider.
 */
internal class IssuePagerFragmentOnOptionsItemSelectedFileClosure5x1x1(
    private val fragment: IssuePagerFragment,
    private val fileName: String,
) : suspend (CoroutineScope) -> File {
    override suspend fun invoke(scope: CoroutineScope): File {
        return File(fragment.purpleContentProviderProvider.get().filePath(fileName))
    }
}
