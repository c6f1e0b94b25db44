package app.startup.tasks

import app.startup.StartupTask
import com.raltalor.purple.android.kiosk.KioskContext
import com.raltalor.purple.android.kiosk.PurpleKioskActionUrlHandler
import javax.inject.Provider

/** Starts the kiosk module: loads its notices and registers its action url handler (home, store, purchases, ...). */
class KioskModuleInitTask(
    private val kioskContextProvider: Provider<KioskContext>,
    private val kioskActionUrlHandler: PurpleKioskActionUrlHandler,
) : StartupTask("KioskModuleInitTask") {

    override suspend fun run() {
        kioskContextProvider.get().refreshNotices()
        kioskActionUrlHandler.registerActionUrlHandler()
    }
}
