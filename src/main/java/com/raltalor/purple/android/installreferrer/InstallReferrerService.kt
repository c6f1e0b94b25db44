package com.raltalor.purple.android.installreferrer

/**
 * Gives the referrer the app was installed with (a deep link of a campaign, for example).
 */
interface InstallReferrerService {

    suspend fun getInstallReferrer(): InstallReferrer?

    data class InstallReferrer(val referrer: String?)
}
