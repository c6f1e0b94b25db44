package events

import app.tracking.events.ContentEvent

/** The buy button on a page of a preview was clicked. */
class BuyButtonClickedEvent(contentId: String, contentName: String) :
    ContentEvent("BUY_BUTTON_CLICKED", contentId, contentName)
