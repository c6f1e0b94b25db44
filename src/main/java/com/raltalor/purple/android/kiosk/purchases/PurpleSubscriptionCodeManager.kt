/*
 * The codes live as one JSON list under a single key and are read anew on every call. Each save
 * emits a change event. addSubscriptionCodes trims and sorts the input into blank, duplicate and
 * new codes, and only the new codes go to the catalog. Only the codes the catalog confirms are
 * appended and saved.
 */
package com.raltalor.purple.android.kiosk.purchases

import catalogquery.QueryProvider
import com.apollographql.apollo3.api.Query
import com.github.michaelbull.result.Err
import com.github.michaelbull.result.Ok
import com.github.michaelbull.result.Result
import com.squareup.moshi.Moshi
import com.raltalor.purple.android.catalog.CatalogQuery
import com.raltalor.purple.android.catalog.graphql.GraphQLCatalogRepository
import com.squareup.moshi.Types
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import outcome.Failure
import outcome.Success
import persistence.PersistentDataService

/**
 * The subscription codes the user entered, kept in the app's persistent data; the catalog checks them with each
 * request that carries them. A blank code is invalid, a code entered before is a duplicate; a new code is kept when
 * the catalog answers it valid (its redeemSubscriptionCodes query), else it is invalid.
 */
@Singleton
class PurpleSubscriptionCodeManager @Inject constructor(
    private val persistentDataService: PersistentDataService,
    private val catalogRepository: GraphQLCatalogRepository,
    private val queryProvider: Provider<QueryProvider>,
) : SubscriptionCodeManager {

    /**
     * tryEmit never suspends. Without subscribers, or when a subscriber's single extra slot is
     * full, the event is not delivered.
     */
    private val events = MutableSharedFlow<SubscriptionCodeManager.SubscriptionCodesChanged>(extraBufferCapacity = 1)

    /**
     * Registers the custom element adapter, then builds a List<SubscriptionCode> adapter on top of
     * it.
     */
    private val adapter = Moshi.Builder()
        .add(SubscriptionCode::class.java, SubscriptionCodeJsonAdapter(Moshi.Builder().build()))
        .build()
        .adapter<List<SubscriptionCode>>(Types.newParameterizedType(List::class.java, SubscriptionCode::class.java))

    override fun events(): SharedFlow<SubscriptionCodeManager.SubscriptionCodesChanged> = events

    /**
     * A missing key gives an empty set. toSet collapses stored entries that are equal.
     */
    override fun getSubscriptionCodes(): Set<SubscriptionCode> =
        persistentDataService.getString(KEY_CODES, null)?.let { adapter.fromJson(it) }.orEmpty().toSet()

    /**
     * Overwrites the whole stored list with the given codes.
     */
    private fun save(codes: Collection<SubscriptionCode>) {
        persistentDataService.putString(KEY_CODES, adapter.toJson(codes.toList()))
        events.tryEmit(SubscriptionCodeManager.SubscriptionCodesChanged)
    }

    override suspend fun addSubscriptionCodes(subscriptionCodes: Set<String>): Result<SubscriptionCodeManager.AddSubscriptionCodesResult, Throwable> {
        val codes = getSubscriptionCodes()
        val known = codes.map { it.code }.toSet()
        // Whitespace-only strings become empty and count as blank. Example: {" A ", "", "B"} with
        // A stored gives blank [""], entered [A, B], duplicate [A], new [B].
        val (blank, entered) = subscriptionCodes.map { it.trim() }.partition { it.isEmpty() }
        val (duplicate, new) = entered.toSet().partition { it in known }
        // No catalog request is made when there are no new codes. A Failure returns Err before
        // anything is saved.
        val validCodes = if (new.isEmpty()) emptySet() else when (val outcome = catalogRepository.fetch(queryProvider.get().redeemSubscriptionCodes(new) as Query<Query.Data>)) {
            is Failure -> return Err(outcome.error)
            is Success -> {
                @Suppress("UNCHECKED_CAST")
                val checked = (outcome.value.data as CatalogQuery.Data).json["subscriptionCodes"] as List<Map<String, Any?>>
                // Only entries whose valid is exactly Boolean true count as valid.
                checked.filter { it["valid"] == true }.map { it["code"] as String }.toSet()
            }
        }
        // New codes the catalog did not confirm, including ones missing from its answer, count as
        // invalid.
        val (added, invalid) = new.partition { it in validCodes }
        if (added.isNotEmpty()) {
            save(codes + added.map { SubscriptionCode(it) })
        }
        // Blank codes are reported together with invalid ones.
        return Ok(SubscriptionCodeManager.AddSubscriptionCodesResult(added.toSet(), (blank + invalid).toSet(), duplicate.toSet()))
    }

    override suspend fun removeSubscriptionCodes(subscriptionCodes: Set<String>): Result<SubscriptionCodeManager.RemoveSubscriptionCodesResult, Throwable> {
        val codes = getSubscriptionCodes()
        // Matches exact strings, without the trimming that adding applies.
        val (removed, kept) = codes.partition { it.code in subscriptionCodes }
        if (removed.isNotEmpty()) {
            save(kept)
        }
        val removedCodes = removed.map { it.code }.toSet()
        // Requested codes that were not stored are reported as not removed. Example: asking for
        // {A, X} with A stored gives removed {A} and {X}.
        return Ok(SubscriptionCodeManager.RemoveSubscriptionCodesResult(removedCodes, subscriptionCodes - removedCodes))
    }

    private companion object {
        const val KEY_CODES = "subscription_codes"
    }
}
