package com.raltalor.purple.android.app.purple.web.catalog

/**
 * Wraps possible errors that occur while deleting an issue.
 */
enum class DeleteIssueError {

    /**
     * NOT_FOUND The issue could not be found.
     */
    NOT_FOUND,

    /**
    * UNKNOWN An unknown exception has occurred.
    */
    UNKNOWN
}
