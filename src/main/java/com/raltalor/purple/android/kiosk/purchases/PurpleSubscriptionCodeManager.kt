package com.raltalor.purple.android.kiosk.purchases

import com.github.michaelbull.result.Ok
import com.github.michaelbull.result.Result
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import persistence.PersistentDataService

/**
 * The subscription codes the user entered, kept in the app's persistent data; the catalog checks them with each
 * request that carries them. A blank code is invalid, a code entered before is a duplicate.
 */
@Singleton
class PurpleSubscriptionCodeManager @Inject constructor(
    private val persistentDataService: PersistentDataService
) : SubscriptionCodeManager {

    private val events = MutableSharedFlow<SubscriptionCodeManager.SubscriptionCodesChanged>(extraBufferCapacity = 1)

    private val adapter = Moshi.Builder()
        .add(SubscriptionCode::class.java, SubscriptionCodeJsonAdapter(Moshi.Builder().build()))
        .build()
        .adapter<List<SubscriptionCode>>(Types.newParameterizedType(List::class.java, SubscriptionCode::class.java))

    override fun events(): SharedFlow<SubscriptionCodeManager.SubscriptionCodesChanged> = events

    override fun getSubscriptionCodes(): Set<SubscriptionCode> =
        persistentDataService.getString(KEY_CODES, null)?.let { adapter.fromJson(it) }.orEmpty().toSet()

    private fun save(codes: Collection<SubscriptionCode>) {
        persistentDataService.putString(KEY_CODES, adapter.toJson(codes.toList()))
        events.tryEmit(SubscriptionCodeManager.SubscriptionCodesChanged)
    }

    override suspend fun addSubscriptionCodes(subscriptionCodes: Set<String>): Result<SubscriptionCodeManager.AddSubscriptionCodesResult, Throwable> {
        val codes = getSubscriptionCodes()
        val known = codes.map { it.code }.toSet()
        val (invalid, valid) = subscriptionCodes.map { it.trim() }.partition { it.isEmpty() }
        val (duplicate, added) = valid.toSet().partition { it in known }
        if (added.isNotEmpty()) {
            save(codes + added.map { SubscriptionCode(it) })
        }
        return Ok(SubscriptionCodeManager.AddSubscriptionCodesResult(added.toSet(), invalid.toSet(), duplicate.toSet()))
    }

    override suspend fun removeSubscriptionCodes(subscriptionCodes: Set<String>): Result<SubscriptionCodeManager.RemoveSubscriptionCodesResult, Throwable> {
        val codes = getSubscriptionCodes()
        val (removed, kept) = codes.partition { it.code in subscriptionCodes }
        if (removed.isNotEmpty()) {
            save(kept)
        }
        val removedCodes = removed.map { it.code }.toSet()
        return Ok(SubscriptionCodeManager.RemoveSubscriptionCodesResult(removedCodes, subscriptionCodes - removedCodes))
    }

    private companion object {
        const val KEY_CODES = "subscription_codes"
    }
}
