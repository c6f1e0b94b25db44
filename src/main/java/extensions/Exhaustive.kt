package extensions

/**
 * Ends a `when` used as a statement, making it an expression: the compiler then checks that it covers every case.
 */
fun Unit.map() = this
