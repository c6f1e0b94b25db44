/*
 * Provides the catalog's two application-wide singletons to Dagger: the Room database and the
 * QueryProvider that builds catalog operations. The database is created from the Application under
 * DATABASE_NAME with one migration registered. The query provider gets config values, device facts
 * and lazy providers of the account, entitlement, subscription-code and locale services.
 */
package com.raltalor.purple.android.catalog

import android.app.Application
import android.os.Build
import androidx.room.Room
import catalogquery.QueryProvider
import com.raltalor.purple.android.R
import com.raltalor.purple.android.account.AccountService
import com.raltalor.purple.android.catalog.db.catalog.CatalogDatabase
import com.raltalor.purple.android.catalog.db.catalog.Version_1_2_AddOnDeleteCascade
import com.raltalor.purple.android.catalog.graphql.DefaultQueryProvider
import com.raltalor.purple.android.config.Config
import com.raltalor.purple.android.config.ReleaseMode
import com.raltalor.purple.android.entitlement.EntitlementManager
import com.raltalor.purple.android.kiosk.purchases.SubscriptionCodeManager
import dagger.Module
import dagger.Provides
import deviceid.DeviceIdManager
import javax.inject.Provider
import javax.inject.Singleton
import locale.LocaleProvider

/**
 * The catalog: its database and the queries of its GraphQL API.
 */
@Module
class CatalogModule {

    companion object {
        /**
         * Room opens this file in the app's databases directory, so a different name would open a
         * separate, empty database.
         */
        const val DATABASE_NAME = "catalog.db"
    }

    /**
     * Room does not open the file here, only on first access; a stored database at an older
     * version reaches the current one only through a registered migration.
     */
    @Provides
    @Singleton
    fun provideCatalogDatabase(application: Application): CatalogDatabase =
        Room.databaseBuilder(application, CatalogDatabase::class.java, DATABASE_NAME)
            .addMigrations(Version_1_2_AddOnDeleteCascade)
            .build()

    /**
     * Device model, OS release and smallest screen width are read once, when this singleton is
     * made, and preview is true only in ReleaseMode.TEST. The services come as Provider, so each
     * is resolved only when DefaultQueryProvider calls get(), not while this method runs.
     */
    @Provides
    @Singleton
    fun provideQueryProvider(
        application: Application,
        config: Config,
        deviceIdManager: DeviceIdManager,
        entitlementManagerProvider: Provider<EntitlementManager>,
        subscriptionCodeManagerProvider: Provider<SubscriptionCodeManager>,
        accountServiceProvider: Provider<AccountService>,
        localeProviderProvider: Provider<LocaleProvider>,
    ): QueryProvider = DefaultQueryProvider(
        appId = config.appId,
        appVersion = config.appVersion,
        apiKey = application.getString(R.string.catalog_api_key),
        preview = config.releaseMode == ReleaseMode.TEST,
        deviceIdManager = deviceIdManager,
        deviceModel = Build.MODEL,
        deviceOs = Build.VERSION.RELEASE,
        smallestScreenWidthDp = application.resources.configuration.smallestScreenWidthDp,
        entitlementManagerProvider = entitlementManagerProvider,
        subscriptionCodesManagerProvider = subscriptionCodeManagerProvider,
        accountServiceProvider = accountServiceProvider,
        localeProviderProvider = localeProviderProvider,
    )
}
