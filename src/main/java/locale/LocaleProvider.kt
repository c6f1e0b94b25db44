package locale

import java.util.Locale

/**
 * Gives the locale the app shows its content in.
 */
interface LocaleProvider {
    fun getLocale(): Locale
}
