package presenter

/**
 * A fragment that adds parameters to the tracking events of its children.
 */
interface TrackingParameterProvider {
    val trackingParameters: Map<String, String>
}
