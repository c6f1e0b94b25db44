/*
 * Shares one Gson setup and logger for the web JavaScript API, sorts thrown exceptions into
 * ErrorResult categories and parses JSON into reified types. Both top-level parseAs functions
 * delegate to JavaScriptApiUtil.parseAs, which reaches the top-level gson and logger through the
 * object's public getters.
 */
package com.raltalor.purple.android.ui.web

import mu.KotlinLogging
import com.raltalor.purple.android.commons.network.NetworkException
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import mu.KLogger
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

/**
 * serializeNulls keeps null fields in the output, and disableHtmlEscaping writes characters such
 * as < and = as they are.
 */
internal val gson =
    GsonBuilder()
        .serializeNulls()
        .disableHtmlEscaping()
        .registerTypeAdapter(
            Boolean::class.javaObjectType,
            object : TypeAdapter<Boolean?>() {
                override fun read(reader: JsonReader): Boolean? =
                    when (reader.peek()) {
                        JsonToken.NULL -> {
                            // The null token must be consumed before returning null, or the reader
                            // stays stuck on it.
                            reader.nextNull()
                            null
                        }
                        else -> reader.nextBoolean()
                    }

                override fun write(
                    out: JsonWriter,
                    value: Boolean?
                ) {
                    // The nullable overload writes JSON null when value is null.
                    out.value(value)
                }
            }
        ).create()

internal val logger = KotlinLogging.logger("JavaScriptApiUtil")

internal fun String.stripScheme(): String = UriSchemes.stripScheme(this)

/**
 * Transform any [Throwable] into a corresponding [ErrorResult].
 *
 * @return a corresponding [ErrorResult] instance for the [Throwable].
 */
internal fun Throwable.toErrorResult(): ErrorResult =
    when (this) {
        is JavascriptApiException -> ErrorResult(errorType, message?.trim())
        is NetworkException,
        is SocketTimeoutException,
        is UnknownHostException,
        -> ErrorResult("NETWORK", message?.trim())
        is IllegalArgumentException ->
            ErrorResult(
                "ILLEGAL_ARGUMENTS",
                message?.trim()
            )
        is CancellationException -> ErrorResult("CANCELLED", message?.trim())
        else -> ErrorResult("UNKNOWN", message?.trim())
    }

/**
 * Parses [json] into a [T], or `null` if it is `null` or can't be parsed.
 */
inline fun <reified T> parseAs(json: String?): T? = JavaScriptApiUtil.parseAs<T>(json)

/**
 * Parses the receiver JSON into a [T], or `null` if it is `null` or can't be parsed.
 */
@JvmName("parseReceiverAs")
inline fun <reified T> String?.parseAs(): T? = JavaScriptApiUtil.parseAs<T>(this)

object JavaScriptApiUtil {
    // A public inline function cannot reference internal declarations, so these public getters
    // expose the internal values to parseAs.
    val gson: Gson get() = com.raltalor.purple.android.ui.web.gson

    val logger: KLogger get() = com.raltalor.purple.android.ui.web.logger

    inline fun <reified T> parseAs(json: String?): T? =
        json?.let {
            try {
                // The anonymous TypeToken subclass keeps the full generic type of T, such as
                // List<Foo> rather than a raw List.
                gson.fromJson<T>(it, object : TypeToken<T>() {}.type)
            } catch (e: Exception) {
                logger.warn(e) { "Could not parse '$json'" }
                null
            }
        }
}
