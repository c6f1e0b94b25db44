/*
 * Builds the NavDirections the splash screen uses for its three outgoing actions, which lead to
 * entitlement login, onboarding and the app status error dialog. Each private data class pairs a
 * fixed action id with an arguments Bundle that is built fresh on each read. Callers only see the
 * NavDirections returned by the companion factories. The Bundle keys, such as "response_code",
 * must match what each destination reads, for example AppStatusErrorDialogFragmentArgs.fromBundle.
 */
package com.raltalor.purple.android.ui.splash

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.raltalor.purple.android.R
import com.raltalor.purple.android.entitlement.LoginMode
import com.raltalor.purple.android.status.AppGuardResponseCode
import java.io.Serializable

/**
 * The private constructor leaves the companion factories as the only way in.
 */
class SplashFragmentDirections private constructor() {
    private data class NavigateToEntitlementLogin(val loginMode: LoginMode) : NavDirections {
        override val actionId: Int = R.id.navigateToEntitlementLogin

        @Suppress("CyclomaticComplexMethod")
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Parcelable is tried before Serializable. If LoginMode were neither, the Bundle
                // would come back without a "loginMode" entry and no error would be raised.
                if (Parcelable::class.java.isAssignableFrom(LoginMode::class.java)) {
                    result.putParcelable("loginMode", this.loginMode as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(LoginMode::class.java)) {
                    result.putSerializable("loginMode", this.loginMode as Serializable)
                }
                return result
            }
    }

    private data class NavigateToOnboarding(val manualMode: Boolean) : NavDirections {
        override val actionId: Int = R.id.navigateToOnboarding

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // A primitive Boolean needs no type check and always gets written under
                // "manualMode".
                result.putBoolean("manualMode", this.manualMode)
                return result
            }
    }

    private data class NavigateToAppStatusErrorDialog(val responseCode: AppGuardResponseCode) :
        NavDirections {
        override val actionId: Int = R.id.navigateToAppStatusErrorDialog

        @Suppress("CyclomaticComplexMethod", "ComplexMethod")
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Unlike the login action, this branch throws when neither type matches. An enum
                // AppGuardResponseCode takes the Serializable branch.
                if (Parcelable::class.java.isAssignableFrom(AppGuardResponseCode::class.java)) {
                    result.putParcelable("response_code", this.responseCode as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(
                        AppGuardResponseCode::class.java
                    )
                ) {
                    result.putSerializable("response_code", this.responseCode as Serializable)
                } else {
                    throw UnsupportedOperationException(
                        AppGuardResponseCode::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                return result
            }
    }

    companion object {
        /**
         * Each factory wraps its argument in the matching data class, so equal arguments give
         * equal NavDirections.
         */
        fun navigateToEntitlementLogin(loginMode: LoginMode): NavDirections =
            NavigateToEntitlementLogin(loginMode)

        fun navigateToOnboarding(manualMode: Boolean): NavDirections =
            NavigateToOnboarding(manualMode)

        fun navigateToAppStatusErrorDialog(
            responseCode: AppGuardResponseCode
        ): NavDirections = NavigateToAppStatusErrorDialog(responseCode)
    }
}
