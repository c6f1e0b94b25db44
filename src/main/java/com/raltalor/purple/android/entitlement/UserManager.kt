package com.raltalor.purple.android.entitlement

import kotlinx.coroutines.flow.Flow

/**
 * Knows the roles of the logged-in user.
 */
interface UserManager {

    /** The roles of the user; empty if logged out. */
    fun getUserRoles(): Flow<List<String>>

    fun setUserRoles(roles: List<String>)
}
