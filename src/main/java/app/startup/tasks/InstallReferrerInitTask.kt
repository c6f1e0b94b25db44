package app.startup.tasks

import app.startup.StartupTask
import com.raltalor.purple.android.installreferrer.InstallReferrerService

/** Asks for the install referrer once, so that it is at hand when the deep links are handled. */
class InstallReferrerInitTask(
    private val installReferrerService: InstallReferrerService,
) : StartupTask("InstallReferrerInitTask") {

    override suspend fun run() {
        installReferrerService.getInstallReferrer()
    }
}
