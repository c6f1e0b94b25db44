/*
 * Describes one change to a stored content package as a sealed type, so a when over it covers
 * added, removed, changed and progress events. Every variant exposes contentPackage, and id is
 * read from it.
 */
package com.raltalor.purple.android.content.manager.api

import com.raltalor.purple.android.content.manager.database.ContentPackage
import com.raltalor.purple.android.content.manager.database.Storage

/**
 * Changes of the stored content packages.
 */
sealed class ContentPackageEvent {

    abstract val contentPackage: ContentPackage

    /** Id of the content package the event is about. */
    val id: String get() = contentPackage.id

    data class PackageChangedEvent(
        val oldContentPackage: ContentPackage,
        val oldState: ContentPackageState,
        val newState: ContentPackageState,
    ) : ContentPackageEvent() {
        /**
         * For a state change the package before the change is reported, so id and contentPackage
         * reflect oldContentPackage.
         */
        override val contentPackage: ContentPackage get() = oldContentPackage
    }

    data class PackageAddedEvent(
        val storage: Storage,
        override val contentPackage: ContentPackage,
    ) : ContentPackageEvent()

    data class PackageRemovedEvent(
        val storage: Storage,
        override val contentPackage: ContentPackage,
    ) : ContentPackageEvent()

    data class ProgressEvent(
        override val contentPackage: ContentPackage,
        val progress: Int,
    ) : ContentPackageEvent()
}
