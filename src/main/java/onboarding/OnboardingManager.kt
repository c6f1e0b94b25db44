/*
 * Decides at start-up whether onboarding is shown by comparing the onboarding version from the
 * key/value config with the version kept in persistent data. Onboarding is shown only when the
 * resource flag enables it and the two versions differ.
 */
package onboarding

import android.app.Application
import com.raltalor.purple.android.R
import com.raltalor.purple.android.config.KeyValueSource
import javax.inject.Inject
import persistence.PersistentDataService

/**
 * Decides whether the app shows its onboarding at start: when onboarding is enabled and the onboarding version that
 * the dynamic config names has not been seen yet.
 */
class OnboardingManager @Inject constructor(
    private val application: Application,
    private val dynamicConfigManager: KeyValueSource,
    private val persistentDataService: PersistentDataService,
) {

    fun shouldShowOnboarding(): Boolean {
        val onboardingEnabled = application.resources.getBoolean(R.bool.splash_onboarding_enabled)
        // A missing config value counts as the sentinel version, so a stored null never matches
        // it.
        val dynamicVersion = dynamicConfigManager.getValue(CONFIG_KEY_ONBOARDING_VERSION) ?: UNKNOWN_VERSION
        if (dynamicVersion == UNKNOWN_VERSION) {
            // If the config names no version and the seen flag is set, the stored version is set
            // to the sentinel and the flag is removed. The sentinel then equals the config value,
            // so onboarding stays hidden.
            val versionSetBackToUnknown = persistentDataService.getBoolean(KEY_ONBOARDING_VERSION_SEEN_FLAG, false)
            if (versionSetBackToUnknown) {
                persistentDataService.putString(KEY_ONBOARDING_VERSION, UNKNOWN_VERSION)
                persistentDataService.remove(KEY_ONBOARDING_VERSION_SEEN_FLAG)
            }
        }
        val persistedVersion = persistentDataService.getString(KEY_ONBOARDING_VERSION, null)
        // Example: config "3" and stored "2" are not equal, so onboarding shows if it is enabled.
        // Stored "3" hides it.
        val onboardingVersionIsSeen = persistedVersion == dynamicVersion
        return onboardingEnabled && !onboardingVersionIsSeen
    }

    private companion object {
        const val CONFIG_KEY_ONBOARDING_VERSION = "onboarding_version"
        const val UNKNOWN_VERSION = "__unknown__"
        const val KEY_ONBOARDING_VERSION = "onboarding_version"
        const val KEY_ONBOARDING_VERSION_SEEN_FLAG = "onboarding_version_seen_flag"
    }
}
