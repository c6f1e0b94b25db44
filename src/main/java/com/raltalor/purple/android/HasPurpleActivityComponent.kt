package com.raltalor.purple.android

/**
 * An activity whose screens are injected by its [ActivityComponent].
 */
interface HasPurpleActivityComponent {
    var purpleActivityComponent: ActivityComponent
}
