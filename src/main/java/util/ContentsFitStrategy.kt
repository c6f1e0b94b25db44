package util

/**
 * How a page's contents fit the reader's screen, as a page of the content bundle names it (`contentsFitStrategy`).
 */
class ContentsFitStrategy private constructor(val name: String) {
    companion object {
        @JvmStatic
        fun fromString(value: String): ContentsFitStrategy = ContentsFitStrategy(value.trim())
    }
}
