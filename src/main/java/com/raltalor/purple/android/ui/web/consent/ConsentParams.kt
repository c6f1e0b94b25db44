package com.raltalor.purple.android.ui.web.consent

/**
 * Parameters of `getConsent`: the vendor asked about.
 */
data class VendorIdParams(
    val vendorId: String?
)

/**
 * Parameters of `grantConsent`: the vendor and the purposes granted to it.
 */
data class GrantConsentParams(
    val vendorId: String?,
    val purposes: List<String>?
)

/**
 * Result of `getConsent`: whether the vendor and each of its purposes are granted.
 */
data class ConsentInfoResult(
    val vendorId: String,
    val vendorGrant: Boolean,
    val purposeGrants: Map<String, Boolean>
)
