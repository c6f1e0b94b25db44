package com.raltalor.purple.android.kiosk.purple.billing

enum class ProrationMode {
    /**
     * Replacement takes effect immediately, and the remaining time will be prorated and credited to the user.
     */
    IMMEDIATE_WITH_TIME_PRORATION,

    /**
     * Replacement takes effect immediately, and the charge will be the pro-rated price difference.
     */
    IMMEDIATE_AND_CHARGE_PRORATED_PRICE,

    /**
     * Replacement takes effect immediately, and the billing cycle remains the same.
     */
    IMMEDIATE_WITHOUT_PRORATION,

    /**
     * Replacement takes effect when the old sku expires, and the new sku will be charged full price when it does.
     */
    DEFERRED,

    /**
     * Replacement takes effect immediately, and the user is charged full price for new sku and is given a full billing
     * cycle of subscription, plus remaining prorated time from the old sku.
     */
    IMMEDIATE_AND_CHARGE_FULL_PRICE,
}
