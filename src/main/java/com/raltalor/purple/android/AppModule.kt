package com.raltalor.purple.android

import com.raltalor.purple.android.config.SettingsStore
import com.raltalor.purple.android.dispatchers.DefaultDispatcherProvider
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import source.ConfigSource

/**
 * The app's core services: its dispatchers, its application-wide coroutine scope, its settings and the creator of the
 * main activity's view model.
 */
@Module
class AppModule {

    @Provides
    @Singleton
    fun provideCoreService(): DispatcherProvider = DefaultDispatcherProvider()

    @Provides
    @Singleton
    fun provideCoroutineScope(): CoroutineScope = CoroutineScope(SupervisorJob())

    @Provides
    fun provideSettings(configSource: ConfigSource): SettingsStore = configSource

    @Provides
    fun provideMainActivityViewModelCreator(): MainActivityViewModelCreator =
        MainActivityViewModelFactory.create(MainActivityViewModelModule.create()).get()
}
