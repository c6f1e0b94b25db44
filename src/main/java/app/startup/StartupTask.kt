package app.startup

/**
 * One named step of the app's startup, run by the
 * [com.raltalor.purple.android.core.startup.AppInitializationManager] in its phase.
 */
abstract class StartupTask(val name: String) {

    abstract suspend fun run()

    override fun toString(): String = name
}
