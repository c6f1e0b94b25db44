package com.raltalor.purple.android.actionurls

import android.net.Uri
import androidx.annotation.VisibleForTesting
import com.raltalor.purple.android.commons.ktx.namedScope
import com.raltalor.purple.android.commons.ktx.scopeWithDispatcher
import com.raltalor.purple.android.resources.AppResourcesManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapter
import dispatchers.DispatcherProvider
import errors.ErrorReporter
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

    init {
        appResourcesManager.addListener(this)
    }

    private val moshi = Moshi.Builder()
        .add(h5.b_2())
        .build()

    private val mappingAdapter = moshi.adapter<List<ActionUrlMapping>>().nonNull()

    @VisibleForTesting
    val mappings = mutableListOf<ActionUrlMapping>()

    private val coroutineScope = SupervisorJob().scopeWithDispatcher(
        dispatcherProvider.io()
    ).namedScope("ActionUrlMapper")

    override fun onAppResourcesChanged(newResources: Boolean) {
        loadConfiguration()
    }

    fun map(actionUrl: ActionUrl): ActionUrl {
        val actionUrlAsString = actionUrl.actionUri.toString()
        mappings.forEach { mapping ->
            try {
                val regex = Regex(mapping.match)
                if (regex.find(actionUrlAsString) != null) {
                    val mappedString = actionUrlAsString.replace(regex, mapping.replacement)
                    a().f {
                        "Mapped '$actionUrlAsString' to '$mappedString'"
                    }
                    return actionUrl.copy(actionUri = Uri.parse(mappedString))
                }
            } catch (e: Exception) {
                a().h {
                    "Could not map '$actionUrl' using mapping '$mapping': ${e.message}"
                }
            }
        }
        return actionUrl
    }

    private fun loadConfiguration() {
        coroutineScope.launch {
            try {
                mappings.clear()
                val deeplinkMappingsFile = appResourcesManager.getFile(DEEPLINK_MAPPING_FILE_NAME)
                deeplinkMappingsFile?.readText()?.let { mappingsListAsJson ->
                    val mapping = checkNotNull(mappingAdapter.fromJson(mappingsListAsJson))
                    a().f {
                        "Loaded mappings: $mapping"
                    }
                    mappings.addAll(mapping)
                }
            } catch (e: Exception) {
                a().h {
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
