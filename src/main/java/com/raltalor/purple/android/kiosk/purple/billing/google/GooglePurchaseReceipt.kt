/*
 * Holds one Google purchase receipt: product id, purchase type, token, the raw purchase JSON and
 * its signature, each bound to a Gson key. The order id is not stored; it is read on demand from
 * the raw JSON, which is parsed once and then cached. Equality and hashing compare all five stored
 * fields.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google

import billing.PurchaseReceipt
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseType
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

/**
 * Implementation of the [PurchaseReceipt] interface for Google receipts.
 */
class GooglePurchaseReceipt internal constructor(
    @Expose
    @SerializedName("productId")
    override val productId: String,
    @Expose
    @SerializedName("purchaseType")
    override val purchaseType: PurchaseType,
    @Expose
    @SerializedName("purchaseToken")
    override val purchaseToken: String,
    @Expose
    @SerializedName("receiptData")
    val receiptData: String,
    @Expose
    @SerializedName("signature")
    private val signature: String,
) : PurchaseReceipt {
    /**
     * The first access parses receiptData. org.json throws JSONException if the text is not a JSON
     * object or has no orderId string.
     */
    override val orderId: String
        get() = purchaseDataJson.getString("orderId")

    private val purchaseDataJson by lazy {
        JSONObject(receiptData)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GooglePurchaseReceipt) return false

        if (productId != other.productId) return false
        if (purchaseType != other.purchaseType) return false
        if (purchaseToken != other.purchaseToken) return false
        if (receiptData != other.receiptData) return false
        if (signature != other.signature) return false

        return true
    }

    /**
     * Combines the same five fields that equals compares, using the usual multiplier of 31, so
     * equal receipts produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = productId.hashCode()
        result = 31 * result + purchaseType.hashCode()
        result = 31 * result + purchaseToken.hashCode()
        result = 31 * result + receiptData.hashCode()
        result = 31 * result + signature.hashCode()
        return result
    }

    /**
     * Shows only the product id and type. The token, receipt data and signature are left out of
     * the text.
     */
    override fun toString(): String {
        return "GooglePurchaseReceipt(productId='$productId', purchaseType=$purchaseType)"
    }
}
