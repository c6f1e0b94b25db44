package com.raltalor.purple.android.account

import javax.inject.Inject
import javax.inject.Singleton
import persistence.PersistentDataService

/**
 * The user's account at the publisher's sign-in service, as the web pages log in and out with it.
 *
 * Plain stand-in for the sign-in service, which can't be had here: the account is the token a page logs in with, kept
 * in the app's persistent data; assigning the purchases made on this device to the account needs that service and fails.
 */
@Singleton
class AccountService @Inject constructor(private val persistentDataService: PersistentDataService) {

    class Account(private val token: String) {
        fun accountId(): String = token
    }

    data class UserData(val userId: String)

    fun account(): Account? = persistentDataService.getString(KEY_ACCOUNT_TOKEN, null)?.let { Account(it) }

    fun getUserData(): UserData? = account()?.let { UserData(it.accountId()) }

    fun login(token: String) {
        if (account() != null) {
            throw AlreadyLoggedInException()
        }
        persistentDataService.putString(KEY_ACCOUNT_TOKEN, token)
    }

    fun logout() {
        if (account() == null) {
            throw NotLoggedInException()
        }
        persistentDataService.remove(KEY_ACCOUNT_TOKEN)
    }

    fun assignLocalPurchases(mode: AssignmentMode) {
        if (account() == null) {
            throw NotLoggedInException()
        }
        throw AssignLocalPurchasesFailedException(AssignLocalPurchasesErrorCause.UNKNOWN)
    }

    private companion object {
        const val KEY_ACCOUNT_TOKEN = "account_token"
    }
}
