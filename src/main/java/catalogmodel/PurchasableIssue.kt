package catalogmodel

import com.raltalor.purple.android.catalog.db.catalog.CatalogPurchaseOption
import issues.Issue

/**
 * An [Issue] of the catalog together with the ways the user can get access to it.
 */
interface PurchasableIssue : Issue {
    /** How access to the issue can be had (purchase, subscription, entitlement, ...). */
    val purchaseOptions: List<CatalogPurchaseOption>

    /** Whether the user bought the issue (or has access to it otherwise). */
    val isPurchased: Boolean
        get() = !isLocked

    /** The contents the issue is downloaded as: its own content package. */
    val contents: List<Issue>
        get() = listOf(this)
}
