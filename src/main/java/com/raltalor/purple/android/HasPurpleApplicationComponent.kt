package com.raltalor.purple.android

/**
 * The application, holding the [ApplicationComponent].
 */
interface HasPurpleApplicationComponent {
    val applicationComponent: ApplicationComponent
}
