/*
 * Describes the entitlement scheme as one of three variants: none, plain entitlement, or OAuth
 * with a client id and endpoint URLs. In JSON the mode string selects the variant through the Gson
 * deserializer. The two parameterless variants are shared singletons, so only OAuth is built from
 * its fields.
 */
package com.raltalor.purple.android.config

import com.google.gson.JsonDeserializer
import com.google.gson.annotations.SerializedName

sealed class EntitlementConfig(@SerializedName("mode") var mode: String) {

    data class OAuthEntitlement(
        @SerializedName("clientId") val clientId: String,
        @SerializedName("tokenUrl") val tokenUrl: String,
        @SerializedName("loginUrl") val loginUrl: String,
        @SerializedName("logoutUrl") val logoutUrl: String?
    ) : EntitlementConfig("oauth") {

        override fun toString(): String =
            "Oauth(clientId=$clientId, tokenUrl=$tokenUrl, loginUrl=$loginUrl, logoutUrl=$logoutUrl)"
    }

    class EntitlementMode private constructor() : EntitlementConfig("entitlement") {

        companion object {
            val ENTITLEMENT = EntitlementMode()
        }
    }

    /**
     * ResourceConfig returns NONE as its fallback when no entitlement is available.
     */
    class NoneEntitlement private constructor() : EntitlementConfig("none") {

        companion object {
            val NONE = NoneEntitlement()
        }
    }

    companion object {

        fun getAdapter(): JsonDeserializer<EntitlementConfig?> {
            // For example, {"mode":"oauth",...} deserializes the OAuth fields, {"mode":"none"}
            // returns NONE without reading other fields, and an absent or unknown mode returns
            // null.
            return JsonDeserializer { json, typeOfT, context ->
                when (json?.asJsonObject?.get("mode")?.asString) {
                    "none" -> NoneEntitlement.NONE
                    "entitlement" -> EntitlementMode.ENTITLEMENT
                    "oauth" -> context?.deserialize<OAuthEntitlement>(json, OAuthEntitlement::class.java)
                    else -> null
                }
            }
        }
    }
}
