package cataloginput

import com.apollographql.apollo3.api.Optional

/**
 * What the user is entitled with (GraphQL input `AccountInput`): the entitlement code, the redeemed subscription codes
 * and the account.
 */
data class AccountInput(
    val entitlementCode: Optional<String?> = Optional.Absent,
    val subscriptionCodes: Optional<List<String>?> = Optional.Absent,
    val accountId: Optional<String?> = Optional.Absent,
)
