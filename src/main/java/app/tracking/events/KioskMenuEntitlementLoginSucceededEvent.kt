package app.tracking.events

/**
 * KIOSK_MENU_ENTITLEMENT_LOGIN_SUCCEEDED event; this class adds no parameters of its own.
 */
class KioskMenuEntitlementLoginSucceededEvent : AbstractAppEvent("KIOSK_MENU_ENTITLEMENT_LOGIN_SUCCEEDED") {
    companion object
}
