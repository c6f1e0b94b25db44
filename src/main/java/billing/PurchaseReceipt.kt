package billing

import com.raltalor.purple.android.kiosk.purple.billing.PurchaseType

/**
 * Receipt of a purchase in the app store.
 */
interface PurchaseReceipt {
    val productId: String
    val purchaseType: PurchaseType
    val purchaseToken: String
    val orderId: String
}
