package settings

import com.raltalor.purple.android.R

/**
 * Keys of the app's settings in the [com.raltalor.purple.android.config.SettingsStore].
 */
object PrefKeys {
    /** Id of the storage issues are downloaded to. */
    const val CHOOSE_STORAGE_DEFAULT = "choose_storage_default"

    /** `true` if another storage is used without asking when the chosen one is not available. */
    const val CHOOSE_STORAGE_AUTOMATIC_USE = "choose_storage_automatic_use"

    /** `false` once a storage was chosen in the settings that is available. */
    const val RESET_STORAGE_PATH = "reset_storage_path"

    /** Key (string resource) of the preference header that opens the settings screen. */
    val SETTINGS_PREF_HEADER = R.string.uix_pref_header_settings

    /** Key (string resource) of the preference header that opens the about screen. */
    val ABOUT_PREF_HEADER = R.string.uix_pref_header_about
}
