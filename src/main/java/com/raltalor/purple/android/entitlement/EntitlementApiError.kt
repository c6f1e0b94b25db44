package com.raltalor.purple.android.entitlement

import com.google.gson.annotations.SerializedName

/**
 * Generic error object holding the data of an error response sent by the api.
 */
class EntitlementApiError(
    @SerializedName("errorCode")
    val errorCode: Int = 1,
    @SerializedName("errorMessage")
    val errorMessage: String = "",
    cause: Throwable? = null
) : Exception(errorMessage, cause)
