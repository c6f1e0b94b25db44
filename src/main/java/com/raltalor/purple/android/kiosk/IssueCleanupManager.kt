package com.raltalor.purple.android.kiosk

import issues.Issue

interface IssueCleanupManager {

    /**
     * Defines the issue manager cleanup strategy.
     */
    enum class Mode {
        OFF,
        AMOUNT,
        TIME;

        val value = name.lowercase()

        companion object {
            /**
             * Convert the given String value to a [Mode].
             * Returns [Mode.OFF] if the string doesn't match an enum name.
             */
            @JvmStatic
            fun parse(value: String) = try {
                valueOf(value.uppercase())
            } catch (e: Exception) {
                OFF
            }
        }
    }

    /**
     * Indicates whether the cleanup option for the issue manager is enabled
     */
    val isEnabled: Boolean

    /**
     * Defines the mode the IssueCleanupManager is operating in.
     */
    val mode: Mode

    /**
     * Returns the maximum amount that should be kept in the store. Only applicable for [Mode.AMOUNT].
     * Issues are ordered by their age, the oldest issues are deleted, if the user downloads more than the provided amount.
     */
    val amount: Int

    /**
     * Returns the value for the maximum time an issue should be kept in the store.
     * Periodically the oldest issues, which have exceeded the provided time, will be deleted.
     * Only applicable for [Mode.TIME]
     */
    val timeLimit: Int

    /**
     * Extracts the age of an [Issue] in days.
     *
     * @param issue the issue to use
     * @return returns the age of an [Issue] in days.
     */
    fun getIssueAge(issue: Issue): Long

    /**
     * Checks if the given issue keeps protected from cleanup.
     *
     * @param issueId the id of the issue to check for protection state.
     * @return returns true, if the issue keeps protected from cleanup.
     */
    fun isIssueProtected(issueId: String): Boolean

    /**
     * Tells the IssueCleanupManager to keep the issue, even with strict cleanup rules.
     *
     * @param issueId the id of the issue to protect
     */
    fun protectIssue(issueId: String)

    /**
     * Tells the IssueCleanupManager not to keep the issue, even with strict cleanup rules.
     *
     * @param issueId the id of the issue to unprotect
     */
    fun deleteIssue(issueId: String)
}
