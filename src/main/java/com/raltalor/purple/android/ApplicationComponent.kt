/*
 * Declares the app-wide singleton Dagger graph built from the listed modules. The builder supplies
 * the Application and FirebaseService directly. The graph injects the application and the push
 * service, and hands out activity component builders and the catalog interface factory.
 */
package com.raltalor.purple.android

import android.app.Application
import com.raltalor.purple.android.catalog.CatalogModule
import com.raltalor.purple.android.push.FcmIntentService
import dagger.BindsInstance
import dagger.Component
import firebase.FirebaseService
import javax.inject.Singleton

/**
 * The app's object graph.
 */
@Singleton
@Component(modules = [AppComponent::class, AppModule::class, CatalogModule::class])
interface ApplicationComponent {

    fun inject(application: PurpleApplication)

    fun inject(service: FcmIntentService)

    fun activityComponentBuilder(): ActivityComponent.Builder

    /** Makes the `_catalog` JavaScript interface of the app's web views. */
    fun catalogJavaScriptInterfaceFactory(): com.raltalor.purple.android.ui.web.CatalogJavaScriptInterfaceFactory

    /**
     * Dagger's generated build() throws if either bound instance was never set, so both calls must
     * come before build().
     */
    @Component.Builder
    interface Builder {
        @BindsInstance
        fun application(application: Application): Builder

        @BindsInstance
        fun firebaseService(firebaseService: FirebaseService): Builder

        fun build(): ApplicationComponent
    }
}
