/*
 * Rebuilds the navigation arguments for the app status error dialog from a Bundle by reading one
 * required AppGuardResponseCode under the key "response_code". A missing key or a null value
 * raises IllegalArgumentException, so callers get either a complete args object or an exception.
 * The key string must match the one written by SplashFragmentDirections when it navigates to this
 * dialog.
 */
package com.raltalor.purple.android.ui.splash

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.raltalor.purple.android.status.AppGuardResponseCode
import java.io.Serializable

data class AppStatusErrorDialogFragmentArgs(
    val responseCode: AppGuardResponseCode
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AppStatusErrorDialogFragmentArgs {
            // Sets the class loader first so the Bundle can unmarshal the AppGuardResponseCode
            // class when it reads the value.
            bundle.classLoader = AppStatusErrorDialogFragmentArgs::class.java.classLoader
            val __responseCode: AppGuardResponseCode?
            if (bundle.containsKey("response_code")) {
                // Only Parcelable or Serializable types can be read back from the Bundle, and
                // Kotlin enums pass this check because every enum is Serializable.
                if (Parcelable::class.java.isAssignableFrom(AppGuardResponseCode::class.java) ||
                    Serializable::class.java.isAssignableFrom(AppGuardResponseCode::class.java)
                ) {
                    __responseCode = bundle.get("response_code") as AppGuardResponseCode?
                } else {
                    throw UnsupportedOperationException(
                        AppGuardResponseCode::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                // The value is non-null in the data class, so an explicit null is rejected even
                // though the key is present.
                if (__responseCode == null) {
                    throw IllegalArgumentException("Argument \"response_code\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"response_code\" is missing and does not have an android:defaultValue")
            }
            return AppStatusErrorDialogFragmentArgs(__responseCode)
        }
    }
}
