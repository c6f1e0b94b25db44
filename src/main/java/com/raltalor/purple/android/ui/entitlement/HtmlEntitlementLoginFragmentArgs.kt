/*
 * Navigation arguments for the HTML login screen, kept in a Bundle under "loginMode"; toBundle and
 * fromBundle are each other's inverse.
 */
package com.raltalor.purple.android.ui.entitlement

import android.os.Bundle
import androidx.navigation.NavArgs
import com.raltalor.purple.android.entitlement.LoginMode

/**
 * Arguments of the [HtmlEntitlementLoginFragment]: the [mode] of the login (argument "loginMode").
 */
data class HtmlEntitlementLoginFragmentArgs(val mode: LoginMode) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply { putSerializable("loginMode", mode) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): HtmlEntitlementLoginFragmentArgs {
            // Sets the app's class loader so the serialized mode can be read back.
            bundle.classLoader = HtmlEntitlementLoginFragmentArgs::class.java.classLoader
            // A missing key and a stored null both throw IllegalArgumentException.
            require(bundle.containsKey("loginMode")) { "Required argument \"loginMode\" is missing" }
            @Suppress("DEPRECATION")
            val mode = requireNotNull(bundle.getSerializable("loginMode") as LoginMode?) {
                "Argument \"loginMode\" is marked as non-null but was passed a null value."
            }
            return HtmlEntitlementLoginFragmentArgs(mode)
        }
    }
}
