package outcome

/**
 * Result of an operation: a [Success] with a value or a [Failure] with an error.
 */
sealed class Outcome<out T, out E>

data class Success<out T>(val value: T) : Outcome<T, Nothing>()

data class Failure<out E>(val error: E) : Outcome<Nothing, E>()
