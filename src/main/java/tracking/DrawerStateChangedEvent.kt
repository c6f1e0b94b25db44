package tracking

import app.tracking.events.AbstractAppEvent

/**
 * The user opened the app menu.
 */
class DrawerStateChangedEvent : AbstractAppEvent("APP_MENU_OPENED")
