package initialization

import app.startup.StartupTask

/**
 * A named group of [StartupTask]s. The tasks of a phase run side by side; the phases run one after the other.
 */
class InitializationPhase(val name: String, val tasks: List<StartupTask>) {

    /**
     * Collects the tasks of an [InitializationPhase], see [initializationPhase].
     */
    class Builder(private val name: String) {
        internal val tasks = mutableListOf<StartupTask>()

        fun build() = InitializationPhase(name, tasks.toList())
    }
}

fun initializationPhase(name: String, block: InitializationPhase.Builder.() -> Unit): InitializationPhase =
    InitializationPhase.Builder(name).apply(block).build()

fun InitializationPhase.Builder.addTask(task: StartupTask) {
    tasks += task
}
