/*
 * KIOSK_SUBSCRIPTION_CODE_ACTIVATED event carrying the given code under the SUBSCRIPTION_CODE key.
 */
package app.tracking.events

class SubscriptionCodeActivatedEvent(subscriptionCode: String) : AbstractAppEvent("KIOSK_SUBSCRIPTION_CODE_ACTIVATED") {
    init {
        addParameter("SUBSCRIPTION_CODE", subscriptionCode)
    }

    companion object
}
