/*
 * Broad categories of failure: a failed response, no connection, or anything else.
 */
package com.raltalor.purple.android.kiosk.purple;

public enum ErrorType {
    RESPONSE_FAILED, NO_CONNECTION, OTHER
}
