package analytics

/**
 * The string as a name that analytics accept: letters, digits and underscores only.
 */
fun String.sanitize(): String = replace(Regex("[^A-Za-z0-9_]"), "_")

/**
 * The string cut to at most [maxLength] characters.
 */
fun String.truncate(maxLength: Int): String = take(maxLength)
