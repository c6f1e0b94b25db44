package com.raltalor.purple.android.account

/** How the purchases made on this device are assigned to the account. */
enum class AssignmentMode { UNASSIGNED, REASSIGN, ASSIGN }

enum class AssignLocalPurchasesErrorCause { INVALID_ACCOUNT_TOKEN, UNSUPPORTED_ACCOUNT_TOKEN, UNKNOWN }

class AlreadyLoggedInException : Exception("Already logged in")

class NotLoggedInException : Exception("Not logged in")

class AssignLocalPurchasesFailedException(val errorCause: AssignLocalPurchasesErrorCause) :
    Exception("Assigning the local purchases failed: $errorCause")
