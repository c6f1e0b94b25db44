package com.raltalor.purple.android.kiosk.purple.entitlement

/**
 * Represents the occurrence of a user has cancelled the OAuth login.
 */
class OAuthLoginCancelledException : Exception("Login has been cancelled")
