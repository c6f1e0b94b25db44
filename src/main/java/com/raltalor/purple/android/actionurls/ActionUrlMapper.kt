/*
 * Rewrites action URLs with regex rules kept in a JSON resource file. Construction registers the
 * mapper as a resources listener, and each config change launches a reload on the IO dispatcher
 * that replaces the shared `mappings` list under its lock. `map` copies that list under the same
 * lock and applies the first rule whose pattern matches anywhere in the URL string. If no rule
 * matches, the URL comes back unchanged, and `map` never loads rules itself.
 */
package com.raltalor.purple.android.actionurls

import android.net.Uri
import androidx.annotation.VisibleForTesting
import com.raltalor.purple.android.commons.ktx.namedScope
import com.raltalor.purple.android.commons.ktx.scopeWithDispatcher
import com.raltalor.purple.android.resources.AppResourcesManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import errorreporting.ErrorReporter
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import mu.KLogging

/**
 * Maps [ActionUrl] to a new one using rules in deeplink_mappings.json
 */
class ActionUrlMapper(
    private val appResourcesManager: AppResourcesManager,
    private val errorReporter: ErrorReporter,
    private val dispatcherProvider: DispatcherProvider
) : AppResourcesManager.AppResourcesListener {

    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * `nonNull()` makes a top-level JSON `null` throw instead of returning null, so the reload's
     * catch empties the rules.
     */
    @OptIn(ExperimentalStdlibApi::class)
    private val mappingAdapter = moshi.adapter<List<ActionUrlMapping>>().nonNull()

    /**
     * The list's own monitor guards it. The reload coroutine writes it, and `map` reads it only
     * through a copy.
     */
    @VisibleForTesting
    val mappings = mutableListOf<ActionUrlMapping>()

    /**
     * With a `SupervisorJob`, a failed reload does not cancel the scope, so later config changes
     * can still launch reloads.
     */
    private val coroutineScope = SupervisorJob().scopeWithDispatcher(
        dispatcherProvider.io
    ).namedScope("ActionUrlMapper")

    init {
        appResourcesManager.addListener(this)
    }

    override fun onConfigChanged(newResources: Boolean) {
        loadConfiguration()
    }

    fun map(actionUrl: ActionUrl): ActionUrl {
        val actionUrlAsString = actionUrl.actionUri.toString()
        // Taking a copy under the lock lets the regex work run unlocked while a reload swaps the
        // list.
        synchronized(mappings) { mappings.toList() }.forEach { mapping ->
            try {
                // The pattern is compiled on each call. An invalid pattern throws, and that rule
                // is logged and skipped.
                val regex = Regex(mapping.match)
                if (regex.find(actionUrlAsString) != null) {
                    val mappedString = actionUrlAsString.replace(regex, mapping.replacement)
                    logger.debug {
                        "Mapped '$actionUrlAsString' to '$mappedString'"
                    }
                    // The first matching rule wins and later rules are not tried. `copy` keeps
                    // every other field of the action URL.
                    return actionUrl.copy(actionUri = Uri.parse(mappedString))
                }
            } catch (e: Exception) {
                logger.warn {
                    "Could not map '$actionUrl' using mapping '$mapping': ${e.message}"
                }
            }
        }
        return actionUrl
    }

    private fun loadConfiguration() {
        coroutineScope.launch {
            try {
                val deeplinkMappingsFile = appResourcesManager.getFile(DEEPLINK_MAPPING_FILE_NAME)
                // A missing file yields null, and `orEmpty()` turns that into an empty list, which
                // clears all rules.
                val loaded = deeplinkMappingsFile?.readText()?.let { mappingsListAsJson ->
                    val mapping = checkNotNull(mappingAdapter.fromJson(mappingsListAsJson))
                    logger.debug {
                        "Loaded mappings: $mapping"
                    }
                    mapping
                }.orEmpty()
                synchronized(mappings) {
                    mappings.clear()
                    mappings.addAll(loaded)
                }
            } catch (e: Exception) {
                // Any read or parse failure leaves no rules rather than the previous list.
                synchronized(mappings) { mappings.clear() }
                logger.warn {
                    "Error loading mapping: ${e.message}"
                }
                errorReporter.report(
                    ErrorReporter.ErrorEvent(
                        DEEPLINK_MAPPING_FILE_NAME,
                        e
                    )
                )
            }
        }
    }

    companion object : KLogging() {
        private const val DEEPLINK_MAPPING_FILE_NAME = "deeplink_mappings.json"
    }
}
