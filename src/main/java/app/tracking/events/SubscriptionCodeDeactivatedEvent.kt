/*
 * KIOSK_SUBSCRIPTION_CODE_DEACTIVATED event carrying the given code under the SUBSCRIPTION_CODE
 * key.
 */
package app.tracking.events

class SubscriptionCodeDeactivatedEvent(subscriptionCode: String) : AbstractAppEvent("KIOSK_SUBSCRIPTION_CODE_DEACTIVATED") {
    init {
        addParameter("SUBSCRIPTION_CODE", subscriptionCode)
    }

    companion object
}
