package files

/**
 * Paths of the files of a content package, as the table of contents names them.
 */
object UriSchemes {
    /** The path of [url] without its scheme (and the slashes after it). */
    fun stripScheme(url: String): String = url.replaceFirst(Regex("^[a-zA-Z][a-zA-Z0-9+.-]*:/*"), "")
}
