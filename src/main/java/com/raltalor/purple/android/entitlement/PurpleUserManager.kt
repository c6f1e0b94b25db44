/*
 * Keeps the user's roles as one JSON array string in the persistent data service and mirrors them
 * in a state flow. The flow is seeded once, when the singleton is built, from the stored string.
 * setUserRoles writes the store first and the flow second, so collectors of getUserRoles only see
 * lists that were already written.
 */
package com.raltalor.purple.android.entitlement

import javax.inject.Singleton
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import persistence.PersistentDataService

/**
 * [UserManager] keeping the user roles in the [PersistentDataService], so they survive restarts.
 */
@Singleton
class PurpleUserManager @Inject constructor(private val persistentDataService: PersistentDataService) : UserManager {

    private val roles = MutableStateFlow(loadRoles())

    override fun getUserRoles(): Flow<List<String>> = roles.asStateFlow()

    override fun setUserRoles(roles: List<String>) {
        persistentDataService.putString(KEY_USER_ROLES, JSONArray(roles).toString())
        this.roles.value = roles
    }

    private fun loadRoles(): List<String> {
        // A missing key gives an empty list. A stored string that is not a JSON array of strings
        // also gives an empty list instead of an error.
        val json = persistentDataService.getString(KEY_USER_ROLES, null) ?: return emptyList()
        return try {
            JSONArray(json).let { array -> (0 until array.length()).map { array.getString(it) } }
        } catch (e: Exception) {
            emptyList()
        }
    }

    private companion object {
        const val KEY_USER_ROLES = "USER_ROLES"
    }
}
