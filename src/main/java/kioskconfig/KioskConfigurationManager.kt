package kioskconfig

import android.app.Application
import com.raltalor.purple.android.R
import com.raltalor.purple.android.config.AppConfig
import com.raltalor.purple.android.config.Config
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/**
 * The kiosk part of the app's configuration: whether the kiosk is enabled and restricted, its storage,
 * purchase and issue-cleanup options and the URLs of its pages. The values are read from the app's
 * resources (like [com.raltalor.purple.android.config.ResourceConfig]); [appConfigs] follows the
 * dynamic configuration of the [Config].
 */
class KioskConfigurationManager @Inject constructor(
    private val application: Application,
    private val config: Config,
) {

    /** The dynamic app configuration; emits whenever it changes. */
    val appConfigs: Flow<AppConfig?>
        get() = config.configFlow

    /** `true` if the app shows a kiosk of issues. */
    val isKioskEnabled: Boolean
        get() = getBoolean(R.bool.kiosk_enabled)

    /** `true` if the kiosk's content is restricted to entitled users. */
    val isKioskRestricted: Boolean
        get() = getBoolean(R.bool.kiosk_restricted)

    /** `true` if issues must be stored on an external storage. */
    val isExternalStorageRequired: Boolean
        get() = getBoolean(R.bool.kiosk_external_storage_required)

    /** `true` if the automatic issue cleanup is enabled by default. */
    val isDefaultEnabled: Boolean
        get() = getBoolean(R.bool.kiosk_issue_cleanup_enabled)

    fun isPurchaseEnabled(): Boolean = getBoolean(R.bool.kiosk_purchase_enabled)

    fun isSubscriptionEnabled(): Boolean = getBoolean(R.bool.kiosk_subscription_enabled)

    /** `true` if downloaded content whose entitlement was revoked is deleted. */
    fun shouldDeleteRevokedContent(): Boolean = getBoolean(R.bool.kiosk_delete_revoked_content)

    /** Default number of issues the cleanup keeps. */
    fun defaultAmount(): Int = application.resources.getInteger(R.integer.kiosk_issue_cleanup_amount)

    /** Default number of days the cleanup keeps an issue. */
    fun defaultTimeLimit(): Int = application.resources.getInteger(R.integer.kiosk_issue_cleanup_time_limit)

    /** Default cleanup mode (`off`, `amount` or `time`). */
    fun defaultMode(): String = getString(R.string.kiosk_issue_cleanup_mode)

    fun getHomeUrl(): String = getString(R.string.kiosk_home_url)

    fun getStoreUrl(): String = getString(R.string.kiosk_store_url)

    fun getAccountUrl(): String = getString(R.string.kiosk_account_url)

    fun getDefaultPurchaseUrl(): String = getString(R.string.kiosk_default_purchase_url)

    private fun getBoolean(resId: Int): Boolean = application.resources.getBoolean(resId)

    private fun getString(resId: Int): String = application.resources.getString(resId)
}
