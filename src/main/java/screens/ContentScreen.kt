package screens

/** The reader showing a content, with the tracking properties of its publication and issue. */
class ContentScreen(contentId: String, contentName: String, trackingProperties: Map<String, String>) :
    ScreenEvent("CONTENT", trackingProperties) {
    init {
        addParameter("CONTENT_ID", contentId)
        addParameter("CONTENT_NAME", contentName)
    }
}
