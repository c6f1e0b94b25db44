/*
 * A named startup step that initializes ThreeTenABP with the application, which the library needs
 * before time zones are looked up.
 */
package app.startup.tasks

import android.app.Application
import app.startup.StartupTask
import com.jakewharton.threetenabp.AndroidThreeTen

/** Loads the time zone data of ThreeTenABP. */
class AndroidThreeTenInitTask(
    private val application: Application,
) : StartupTask("AndroidThreeTenInitTask") {

    override suspend fun run() {
        AndroidThreeTen.init(application)
    }
}
