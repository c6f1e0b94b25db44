package app.startup.tasks

import app.startup.StartupTask
import com.raltalor.purple.android.app.purple.kiosk.catalog.CatalogSynchronizationScheduler
import com.raltalor.purple.android.kiosk.IssueContentManager
import com.raltalor.purple.android.kiosk.KioskContext
import com.raltalor.purple.android.kiosk.PurpleKioskActionUrlHandler
import javax.inject.Provider

/**
 * Starts the kiosk module: loads its notices, registers its action url handler (home, store, purchases, ...) and
 * synchronizes the catalog database with the catalog; creates its issue content manager (the states of the stored
 * issues).
 */
class KioskModuleInitTask(
    private val kioskContextProvider: Provider<KioskContext>,
    private val kioskActionUrlHandler: PurpleKioskActionUrlHandler,
    private val catalogSynchronizationScheduler: CatalogSynchronizationScheduler,
    private val issueContentManagerProvider: Provider<IssueContentManager>,
) : StartupTask("KioskModuleInitTask") {

    override suspend fun run() {
        kioskContextProvider.get().refreshNotices()
        kioskActionUrlHandler.registerActionUrlHandler()
        catalogSynchronizationScheduler.schedule()
        issueContentManagerProvider.get().onCreate()
    }
}
