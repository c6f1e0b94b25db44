package catalogmodel

import com.raltalor.purple.android.catalog.db.catalog.CatalogPurchaseOption
import issues.Issue

/**
 * An [Issue] of the catalog together with the ways the user can get access to it.
 */
interface PurchasableIssue : Issue {
    /** How access to the issue can be had (purchase, subscription, entitlement, ...). */
    val purchaseOptions: List<CatalogPurchaseOption>
}
