package consume

/**
 * Options of a purchase that is consumed at once: the ids of the contents it unlocks.
 */
data class ConsumeOptions(
    val contentIds: List<String>,
)
