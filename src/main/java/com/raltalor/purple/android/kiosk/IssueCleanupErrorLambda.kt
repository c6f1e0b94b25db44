package com.raltalor.purple.android.kiosk

internal class IssueCleanupErrorLambda(private val throwable: Throwable) : () -> String {
    override fun invoke(): String {
        return "Error during issue cleanup: $throwable"
    }
}
