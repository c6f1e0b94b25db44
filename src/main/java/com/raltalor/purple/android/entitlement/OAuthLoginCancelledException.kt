package com.raltalor.purple.android.entitlement

/**
 * Exception to be thrown in case an OAuth login has been cancelled.
 */
class OAuthLoginCancelledException : Exception("Login has been cancelled")
