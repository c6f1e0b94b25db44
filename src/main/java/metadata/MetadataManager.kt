package metadata

import java.util.concurrent.CopyOnWriteArraySet
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Collects the metadata (key/value pairs about the device and the installation) that its listeners give.
 */
@Singleton
class MetadataManager @Inject constructor() {

    private val listeners = CopyOnWriteArraySet<MetadataListener>()

    fun addListener(listener: MetadataListener) {
        listeners.add(listener)
    }

    fun getMetadata(): Map<String, String?> = listeners.fold(emptyMap<String, String?>()) { metadata, listener -> metadata + listener.getMetadata() }

    /**
     * Gives metadata to the [MetadataManager].
     */
    interface MetadataListener {
        fun getMetadata(): Map<String, String?>
    }
}
