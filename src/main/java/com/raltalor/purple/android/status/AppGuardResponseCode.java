/*
 * Outcome codes for AppGuardResponse, each set by exactly one of its static factories.
 */
package com.raltalor.purple.android.status;

public enum AppGuardResponseCode {
    FORBIDDEN,
    OK,
    UPDATE_REQUIRED,
    LOCALE_CHANGED,
    OFFLINE,
    UNKNOWN
}
