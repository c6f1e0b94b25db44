/*
 * Holds one vendor's overall grant flag plus per-purpose grant flags keyed by string.
 */
package com.raltalor.purple.android.consent

public data class ConsentInfo(
    val vendorId: String,
    val vendorGrant: Boolean,
    val purposeGrants: Map<String, Boolean>
)
