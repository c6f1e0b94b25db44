package com.raltalor.purple.android

import com.raltalor.purple.android.core.startup.AppInitializationManager
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * The app's services.
 */
@Module
class AppComponent {

    @Provides
    @Singleton
    fun provideAppInitializationManager(dispatcherProvider: DispatcherProvider): AppInitializationManager =
        AppInitializationManager(dispatcherProvider)
}
