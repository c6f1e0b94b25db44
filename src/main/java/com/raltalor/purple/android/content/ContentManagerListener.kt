/*
 * Callback interface that receives a content package along with its old state, its new state and
 * an optional untyped extra; @Keep stops code shrinkers from removing or renaming it.
 */
package com.raltalor.purple.android.content

import androidx.annotation.Keep

import com.raltalor.purple.android.content.manager.database.ContentPackage

import com.raltalor.purple.android.content.manager.api.ContentPackageState

@Keep
public interface ContentManagerListener {
    fun onContentPackageStateChanged(
        contentPackage: ContentPackage,
        oldState: ContentPackageState,
        newState: ContentPackageState,
        extra: Any?
    )
}
