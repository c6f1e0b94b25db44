package app.startup.tasks

import app.startup.StartupTask
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

/** Lets the app's layouts set their fonts from the app's assets (Calligraphy); the activities wrap their context for it. */
object CalligraphyInitTask : StartupTask("CalligraphyInitTask") {

    override suspend fun run() {
        ViewPump.init(ViewPump.builder().addInterceptor(CalligraphyInterceptor(CalligraphyConfig.Builder().build())).build())
    }
}
