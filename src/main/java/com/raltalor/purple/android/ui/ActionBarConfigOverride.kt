/*
 * Holds two optional action-bar settings, where null means no override for that setting, and turns
 * them into a Parcel and back. Both fields travel as boxed values, so a null survives the round
 * trip.
 */
package com.raltalor.purple.android.ui

import android.os.Parcel
import android.os.Parcelable

data class ActionBarConfigOverride(
    val isShowActionBar: Boolean? = null,
    val isLockAppMenu: Boolean? = null,
) : Parcelable {

    /**
     * Reads the values in the same order that writeToParcel writes them. Any value that is not a
     * Boolean becomes null through the as? cast.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(isShowActionBar)
        parcel.writeValue(isLockAppMenu)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this Parcelable factory by the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<ActionBarConfigOverride> {
        override fun createFromParcel(parcel: Parcel): ActionBarConfigOverride {
            return ActionBarConfigOverride(parcel)
        }

        override fun newArray(size: Int): Array<ActionBarConfigOverride?> {
            return arrayOfNulls(size)
        }
    }
}
