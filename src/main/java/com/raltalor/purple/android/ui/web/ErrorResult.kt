/*
 * Gson-serializable error payload pairing a required code with an optional message.
 */
package com.raltalor.purple.android.ui.web

import com.google.gson.annotations.SerializedName

data class ErrorResult(
    @SerializedName("code")
    val code: String,
    @SerializedName("message")
    val message: String? = null
)
