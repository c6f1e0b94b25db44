package errorreporting

import kotlinx.coroutines.flow.Flow

/**
 * Takes the errors that the app shows to the user (and the diagnostics), e.g. a downloaded config file that can't be read.
 */
interface ErrorReporter {
    val errorEvents: Flow<ErrorEvent>

    fun report(error: ErrorEvent)

    /**
     * An error about [key] (e.g. the name of the file that failed).
     */
    data class ErrorEvent(val key: String, val exception: Exception)
}
