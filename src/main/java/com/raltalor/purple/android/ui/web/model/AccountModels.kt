package com.raltalor.purple.android.ui.web.model

import com.raltalor.purple.android.ui.web.account.AssignLocalPurchasesMode

/**
 * Request of the account interface's `assignLocalPurchases`.
 */
internal data class AssignLocalPurchasesRequest(
    val mode: AssignLocalPurchasesMode?
)

/**
 * Request of the account interface's `login`: the account token.
 */
data class LoginRequest(
    val token: String?
)

/**
 * Answer of the account interface's `getUserData`.
 */
data class UserDataResponse(
    val userId: String?
)
