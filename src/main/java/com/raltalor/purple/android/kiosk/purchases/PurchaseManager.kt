package com.raltalor.purple.android.kiosk.purchases

import android.app.Activity
import com.raltalor.purple.android.kiosk.purple.billing.BillingException
import com.raltalor.purple.android.kiosk.purple.billing.FailureReason
import com.raltalor.purple.android.kiosk.purple.billing.ProrationMode
import consume.ConsumeOptions
import billing.PriceInfo
import billing.PurchaseReceipt
import com.github.michaelbull.result.Result
import kotlinx.coroutines.flow.SharedFlow

/**
 * API for initiating in-app purchases and querying product details.
 */
interface PurchaseManager {

    /**
     * Flow for purchase events.
     */
    fun events(): SharedFlow<PurchaseEvent>

    /**
     * Asks the billing service for details about the given product IDs and
     * returns them if available.
     *
     * @param productIds a list of products' SKUs (Stock-Keeping-Unit), unique
     * product identifiers.
     * @return a Map of SKU to PriceInfo
     */
    suspend fun queryProductDetails(productIds: List<String>): Map<String, PriceInfo>

    /**
     * Update user's subscriptions.
     *
     * @param force If true, re-calculate access rights to content even if there
     * was no new purchase.
     */
    suspend fun update(force: Boolean = false)

    /**
     * Launches the billing flow for a purchase.
     *
     * @param activity The activity to be used to start billing flow
     * @param productId the product id (SKU) to purchase
     * @param consumeOptions parameters to consume purchase when it is purchased, if not provided do not consume
     * @return the purchase result
     */
    suspend fun purchase(activity: Activity, productId: String, consumeOptions: ConsumeOptions? = null): Result<PurchaseReceipt, BillingException>

    /**
     * Launches the billing flow for a purchase.
     *
     * @param activity Activity to be used to start billing flow
     * @param productId the id (SKU) of the new purchase
     * @param oldProductId the Product ID (SKU) of the current purchase to be replaced, null if none is replaced
     * @param prorationMode The mode that has been set for the upgrade/downgrade, null if none is replaced
     * @return the purchase result
     */
    suspend fun changeSubscription(activity: Activity, productId: String, oldProductId: String?, prorationMode: ProrationMode?): Result<PurchaseReceipt, BillingException>

    interface PurchaseListener {
        /**
         * The purchase flow completed. The purchase status should be
         * retrieved via [onPurchaseSucceeded] and [onPurchaseFailed].
         */
        fun onPurchaseFlowCompleted()

        /**
         * The purchase succeeded.
         *
         * @param productId the product SKU to purchase
         */
        fun onPurchaseSucceeded(productId: String)

        /**
         * The purchase failed.
         *
         * @param productId the product SKU to purchase
         * @param reason the reason the purchase failed
         */
        fun onPurchaseFailed(productId: String, reason: FailureReason)
    }

    object PurchaseEvent {
        override fun toString(): String {
            return "PurchaseEvent"
        }
    }
}
