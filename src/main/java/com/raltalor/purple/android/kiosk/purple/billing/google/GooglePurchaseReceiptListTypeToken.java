/*
 * Gson type token for ArrayList<GooglePurchaseReceipt>, which keeps the list's element type that
 * generic erasure would otherwise drop. The static field holds the resolved Type.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * A type token for deserialized receipt lists.
 */
public class GooglePurchaseReceiptListTypeToken extends TypeToken<ArrayList<GooglePurchaseReceipt>> {
    private static final Type receiptListType = new GooglePurchaseReceiptListTypeToken().getType();
}
