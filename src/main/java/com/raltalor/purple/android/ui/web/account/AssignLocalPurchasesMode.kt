/*
 * Assignment modes accepted from JavaScript, each mapped onto AssignmentMode.
 */
package com.raltalor.purple.android.ui.web.account

internal enum class AssignLocalPurchasesMode {
    UNASSIGNED,
    REASSIGN,
    ASSIGN,
}
