package com.raltalor.purple.android

import android.app.Activity
import dagger.BindsInstance
import dagger.Subcomponent

/**
 * Injects the screens of an activity of the app.
 */
@Subcomponent
interface ActivityComponent {

    @Subcomponent.Builder
    interface Builder {
        @BindsInstance
        fun activity(activity: Activity): Builder

        fun build(): ActivityComponent
    }
}
