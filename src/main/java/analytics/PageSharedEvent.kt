package analytics

import app.tracking.events.AbstractAppEvent

/**
 * The user shared the app.
 */
class PageSharedEvent : AbstractAppEvent("APP_SHARED")
