/*
 * Stores soft bookmark state in SharedPreferences as one Base64 string per content id, with the
 * last content id kept under a fixed key. Only clear and setLastContentId notify listeners; saving
 * or removing state does not.
 */
package com.raltalor.purple.android.bookmarks

import android.content.SharedPreferences
import android.util.Base64
import mu.KLogging
class PurpleSoftBookmarkManager(private val preferences: SharedPreferences) : SoftBookmarkManager {

    companion object : KLogging()

    private val listeners = mutableSetOf<SoftBookmarkManager.Listener>()

    /**
     * The copy lets a listener change the set inside onChanged without breaking the iteration.
     */
    private fun notifyListeners() {
        // Iterates over a copy of the listeners.
        HashSet(listeners).forEach { listener ->
            listener.onChanged()
        }
    }

    /**
     * Removes only the last-content key; states saved under content ids stay.
     */
    override fun clear() {
        preferences.edit().remove("LAST_CONTENT_ID").apply()
        notifyListeners()
    }

    override fun removeSoftBookmark(contentId: String) {
        preferences.edit().remove(contentId).apply()
    }

    override fun restoreSoftBookmark(contentId: String): ByteArray? {
        return preferences.getString(contentId, null)?.let { base64String ->
            try {
                // NO_WRAP matches the encoding used in saveSoftBookmark. Malformed text throws, is
                // logged, and yields null, as a missing key does.
                Base64.decode(base64String, Base64.NO_WRAP)
            } catch (e: Exception) {
                logger.warn { "Could not decode saved soft bookmark: ${e.message}" }
                null
            }

        }
    }

    override fun saveSoftBookmark(contentId: String, state: ByteArray) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit().putString(contentId, Base64.encodeToString(state, Base64.NO_WRAP)).apply()
    }

    override fun getLastContentId(): String? {
        return preferences.getString("LAST_CONTENT_ID", null)
    }

    override fun setLastContentId(contentId: String) {
        preferences.edit().putString("LAST_CONTENT_ID", contentId).apply()
        notifyListeners()
    }
}
