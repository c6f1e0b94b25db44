/*
 * Base event that records a content id and name; these run before any subclass init block adds its
 * own parameters.
 */
package app.tracking.events

abstract class ContentEvent(eventKey: String, contentId: String, contentName: String) : AbstractAppEvent(eventKey) {
    init {
        addParameter("CONTENT_ID", contentId)
        addParameter("CONTENT_NAME", contentName)
    }

    companion object
}
