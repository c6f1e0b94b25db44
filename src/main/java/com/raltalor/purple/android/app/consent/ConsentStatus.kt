/*
 * Three-state consent result, where UNKNOWN is distinct from NOT_GRANTED.
 */
package com.raltalor.purple.android.app.consent

enum class ConsentStatus {
    GRANTED, NOT_GRANTED, UNKNOWN;
}
