/*
 * Rebuilds this fragment's navigation arguments from a Bundle and fails with an exception rather
 * than returning partial arguments. Each of the two keys is checked for presence, for a Parcelable
 * or Serializable type, and for a non-null value, in that order, before the data class is built.
 */
package app.issue.pager

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.raltalor.purple.android.kiosk.OpenContentParams
import java.io.Serializable

/**
 * Holds the two required arguments, neither of which has a default.
 */
data class ContentLoaderFragmentArgs(
    val openContentParams: OpenContentParams,
    val optionalExtras: Bundle,
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ContentLoaderFragmentArgs {
            // Makes the Bundle use this class's loader when it reads the stored parcelable values.
            bundle.classLoader = ContentLoaderFragmentArgs::class.java.classLoader
            if (!bundle.containsKey("openContentParams")) throw IllegalArgumentException(
                "Required argument \"openContentParams\" is missing and does not have an android:defaultValue"
            )
            if (!Parcelable::class.java.isAssignableFrom(OpenContentParams::class.java) &&
                !Serializable::class.java.isAssignableFrom(OpenContentParams::class.java)
            ) throw UnsupportedOperationException(
                OpenContentParams::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
            )
            // A key that is present but mapped to null gets past the containsKey check and fails
            // here instead.
            val openContentParams = bundle["openContentParams"] as OpenContentParams?
                ?: throw IllegalArgumentException("Argument \"openContentParams\" is marked as non-null but was passed a null value.")
            // Checked only after openContentParams has passed, so a Bundle missing both keys
            // reports openContentParams.
            if (!bundle.containsKey("optionalExtras")) throw IllegalArgumentException(
                "Required argument \"optionalExtras\" is missing and does not have an android:defaultValue"
            )
            if (!Parcelable::class.java.isAssignableFrom(Bundle::class.java) &&
                !Serializable::class.java.isAssignableFrom(Bundle::class.java)
            ) throw UnsupportedOperationException(
                Bundle::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
            )
            val optionalExtras = bundle["optionalExtras"] as Bundle?
                ?: throw IllegalArgumentException("Argument \"optionalExtras\" is marked as non-null but was passed a null value.")
            return ContentLoaderFragmentArgs(openContentParams, optionalExtras)
        }
    }
}
