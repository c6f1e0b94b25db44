/*
 * A three-valued consent outcome, where UNKNOWN keeps an undetermined status apart from
 * NOT_GRANTED.
 */
package com.raltalor.purple.android.consent

public enum class ConsentStatus {
    GRANTED,
    NOT_GRANTED,
    UNKNOWN
}
