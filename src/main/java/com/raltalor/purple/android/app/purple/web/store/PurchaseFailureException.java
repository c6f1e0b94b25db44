/*
 * Checked exception raised when a purchase of a product fails, carrying the product id and a
 * FailureReason that callers read through getFailureReason to decide how to react.
 */
package com.raltalor.purple.android.app.purple.web.store;

import com.raltalor.purple.android.kiosk.purple.billing.FailureReason;

/**
 * Exception for Failed Purchase
 */
public class PurchaseFailureException extends Exception {

    private final String productId;
    private final FailureReason failureReason;

    public PurchaseFailureException(final String productId, final FailureReason failureReason) {
        this.productId = productId;
        this.failureReason = failureReason;
    }

    public FailureReason getFailureReason(){
        return failureReason;
    }

    @Override
    public String toString() {
        // Only the product id appears in the text, so the failure reason has to be read through
        // getFailureReason rather than from a logged string.
        return String.format("PurchaseReceipt{" +
            "mProductId='%s'" +
            "}", productId);
    }
}
