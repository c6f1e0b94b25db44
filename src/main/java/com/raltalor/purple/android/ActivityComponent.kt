package com.raltalor.purple.android

import android.app.Activity
import com.raltalor.purple.android.ui.splash.AppStatusErrorDialogFragment
import com.raltalor.purple.android.ui.splash.InitializationErrorDialogFragment
import dagger.BindsInstance
import dagger.Subcomponent

/**
 * Injects the screens of an activity of the app.
 */
@Subcomponent
interface ActivityComponent {

    fun inject(fragment: AppStatusErrorDialogFragment)

    fun inject(fragment: InitializationErrorDialogFragment)

    @Subcomponent.Builder
    interface Builder {
        @BindsInstance
        fun activity(activity: Activity): Builder

        fun build(): ActivityComponent
    }
}
