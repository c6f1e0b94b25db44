package locale

import java.util.Locale

/**
 * Gives the locale the app shows its content in.
 */
interface LocaleProvider {
    fun getLocale(): Locale
}

/**
 * [LocaleProvider] of the app's configuration: the first locale of the device's language list.
 */
class AppLocaleProvider(private val application: android.app.Application) : LocaleProvider {
    override fun getLocale(): Locale = application.resources.configuration.locales[0]
}
