/*
 * Declares a Dagger subcomponent that, once built with an Activity, fills the injected members of
 * the main activity and of its fragments, dialog fragments and preferences. The framework
 * constructs these objects, not Dagger, so each calls its inject method on itself. The module
 * turns the builder's activity into the MainActivity binding. The storytelling subcomponent built
 * from here can use the same bindings.
 */
package com.raltalor.purple.android

import android.app.Activity
import com.raltalor.purple.android.ui.DefaultStorageMissingDialogFragment
import com.raltalor.purple.android.app.purple.settings.DeleteContentDialogFragment
import com.raltalor.purple.android.app.purple.settings.DeleteContentPreference
import com.raltalor.purple.android.app.purple.settings.MoveContentDialogFragment
import com.raltalor.purple.android.app.purple.settings.MoveContentPreference
import com.raltalor.purple.android.app.purple.settings.StoragePreference
import com.raltalor.purple.android.app.purple.settings.TrackingPreference
import com.raltalor.purple.android.ui.about.AppInfoFragment
import com.raltalor.purple.android.ui.entitlement.HtmlEntitlementLoginFragment
import com.raltalor.purple.android.ui.menu.AppMenuFragment
import com.raltalor.purple.android.ui.settings.IssueCleanupIssueCountPreference
import com.raltalor.purple.android.ui.settings.IssueCleanupMaxDaysPreference
import com.raltalor.purple.android.ui.settings.IssueCleanupModePreference
import com.raltalor.purple.android.ui.settings.IssueCleanupPreference
import com.raltalor.purple.android.cmp.PrivacyManagerDialogFragment
import com.raltalor.purple.android.ui.splash.AppStatusErrorDialogFragment
import com.raltalor.purple.android.ui.splash.AppUpdateDialogFragment
import com.raltalor.purple.android.ui.splash.SplashFragment
import com.raltalor.purple.android.ui.web.WebFragment
import com.raltalor.purple.android.presenter.storytelling.StorytellingComponent
import com.raltalor.purple.android.ui.splash.InitializationErrorDialogFragment
import dagger.BindsInstance
import dagger.Module
import dagger.Provides
import dagger.Subcomponent

/**
 * Injects the screens of an activity of the app.
 */
@Subcomponent(modules = [ActivityComponent.MainActivityModule::class])
interface ActivityComponent {

    fun inject(activity: MainActivity)

    fun inject(fragment: AppStatusErrorDialogFragment)

    fun inject(fragment: AppMenuFragment)

    fun inject(fragment: SplashFragment)

    fun inject(fragment: AppUpdateDialogFragment)

    fun inject(fragment: PrivacyManagerDialogFragment)

    fun inject(fragment: WebFragment)

    fun inject(fragment: AppInfoFragment)

    fun inject(fragment: DefaultStorageMissingDialogFragment)

    fun inject(fragment: HtmlEntitlementLoginFragment)

    fun inject(preference: IssueCleanupPreference)

    fun inject(preference: IssueCleanupModePreference)

    fun inject(preference: IssueCleanupMaxDaysPreference)

    fun inject(preference: IssueCleanupIssueCountPreference)

    fun inject(preference: StoragePreference)

    fun inject(preference: MoveContentPreference)

    fun inject(preference: DeleteContentPreference)

    fun inject(preference: TrackingPreference)

    fun inject(fragment: MoveContentDialogFragment)

    fun inject(fragment: DeleteContentDialogFragment)

    fun inject(fragment: InitializationErrorDialogFragment)

    /**
     * Returns the builder of a child subcomponent, which sees this component's bindings, the
     * activity among them, as well as those of its parents.
     */
    fun storytellingComponentBuilder(): StorytellingComponent.Builder

    @Subcomponent.Builder
    interface Builder {
        /**
         * The given activity becomes a binding of the graph; build fails if it was never set.
         */
        @BindsInstance
        fun activity(activity: Activity): Builder

        fun build(): ActivityComponent
    }

    /**
     * The app's one activity, for the handlers that act on it.
     */
    @Module
    class MainActivityModule {
        /**
         * This unscoped cast runs on each request, so a component built with another kind of
         * Activity throws ClassCastException when MainActivity is asked for.
         */
        @Provides
        fun provideMainActivity(activity: Activity): MainActivity = activity as MainActivity
    }
}
