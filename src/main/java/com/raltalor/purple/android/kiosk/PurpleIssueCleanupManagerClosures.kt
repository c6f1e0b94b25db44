/*
 * Helpers used by PurpleIssueCleanupManager. One flow passes on only BACKGROUND lifecycle states
 * to trigger the cleanup, and one error handler for the flow's catch logs through the manager's
 * logger. The `() -> Any?` classes build the text of single log messages from their captured
 * values. IssueComparator ranks issues by the manager's access timestamps.
 */
package com.raltalor.purple.android.kiosk

import com.raltalor.purple.android.lifecycle.LifecycleState
import issues.Issue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes the lifecycle states on which the issue cleanup runs: the app going to the background.
 */
internal class PurpleIssueCleanupManagerSpecialInlinedFilterClosure(
    private val source: Flow<LifecycleState>
) : Flow<LifecycleState> {
    override suspend fun collect(collector: FlowCollector<LifecycleState>) {
        // Other states are dropped, not buffered. The downstream collector sees only BACKGROUND,
        // once per occurrence in the source.
        source.collect { state ->
            if (state == LifecycleState.BACKGROUND) {
                collector.emit(state)
            }
        }
    }
}

/**
 * Logs errors of the lifecycle flow that triggers the issue cleanup.
 */
internal class PurpleIssueCleanupManagerClosure3 : suspend (FlowCollector<Nothing>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Nothing>, throwable: Throwable) {
        // The collector is unused. The error is only logged, and nothing is emitted in its place.
        PurpleIssueCleanupManager.logger.error(throwable, IssueCleanupErrorLambda(throwable))
    }
}

/**
 * Builds a log message from the captured issue id only when invoked.
 */
internal class PurpleIssueCleanupManagerOnIssueCloseClosure(private val issueId: String) : () -> Any? {
    override fun invoke(): Any? = "onIssueClose $issueId"
}

internal class PurpleIssueCleanupManagerOnIssueCloseClosure2(
    private val issueId: String,
    private val manager: PurpleIssueCleanupManager
) : () -> Any? {
    /**
     * Asks the manager on every invocation, so the protected flag shows the state at the time the
     * message is built.
     */
    override fun invoke(): Any? = "Issue $issueId closed, protected: ${manager.isIssueProtected(issueId)}"
}

internal class PurpleIssueCleanupManagerOnIssueOpenClosure(private val issueId: String) : () -> Any? {
    override fun invoke(): Any? = "onIssueOpen $issueId"
}

/**
 * Captures both the issue and the timestamp already read, so the message shows that value without
 * reading the timestamp again.
 */
internal class PurpleIssueCleanupManagerGetIssueAccessTimestampClosure(
    private val issue: Issue,
    private val timestamp: Long
) : () -> Any? {
    override fun invoke(): Any? = "Access timestamp of issue ${issue.id}: $timestamp"
}

internal class PurpleIssueCleanupManagerUpdateIssueAccessTimestampClosure(private val issueId: String) : () -> Any? {
    override fun invoke(): Any? = "Updating access timestamp of issue $issueId"
}

internal class PurpleIssueCleanupManagerRemoveIssueAccessTimestampClosure(private val issueId: String) : () -> Any? {
    override fun invoke(): Any? = "Removing access timestamp of issue $issueId"
}

internal class PurpleIssueCleanupManagerStartIssueCleanupClosure4x1(private val issue: Issue) : () -> Any? {
    override fun invoke(): Any? = "Cleanup: deleting issue ${issue.id}"
}

/**
 * The text contains only the exception's message. The exception itself is not passed on by this
 * closure.
 */
internal class PurpleIssueCleanupManagerStartIssueCleanupClosure5(private val exception: Exception) : () -> Any? {
    override fun invoke(): Any? = "Issue cleanup failed: ${exception.message}"
}

/**
 * Orders issues by their last access, the most recently used first.
 */
internal class IssueComparator(private val manager: PurpleIssueCleanupManager) : Comparator<Issue> {
    /**
     * The arguments are swapped, so the order is descending. With timestamps 100 for o1 and 200
     * for o2, the result is positive and o2 sorts first. Long.compareTo avoids the overflow that
     * subtracting timestamps could cause.
     */
    override fun compare(o1: Issue, o2: Issue): Int =
        manager.getIssueAccessTimestamp(o2).compareTo(manager.getIssueAccessTimestamp(o1))
}
