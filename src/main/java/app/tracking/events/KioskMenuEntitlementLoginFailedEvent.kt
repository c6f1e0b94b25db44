package app.tracking.events

/**
 * KIOSK_MENU_ENTITLEMENT_LOGIN_FAILED event; this class adds no parameters of its own.
 */
class KioskMenuEntitlementLoginFailedEvent : AbstractAppEvent("KIOSK_MENU_ENTITLEMENT_LOGIN_FAILED") {
    companion object
}
