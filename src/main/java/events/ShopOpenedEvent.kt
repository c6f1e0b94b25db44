package events

import app.tracking.events.AbstractAppEvent
import issues.Publication

/** The shop of a publication was opened (from a preview's buy button). */
class ShopOpenedEvent(publication: Publication) : AbstractAppEvent("SHOP_OPENED") {
    init {
        addParameter("PUBLICATION_ID", publication.id)
        addParameter("PUBLICATION_NAME", publication.name)
    }
}
