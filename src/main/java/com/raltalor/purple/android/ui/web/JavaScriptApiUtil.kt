package com.raltalor.purple.android.ui.web

import logging.LoggerFactory
import uri.UriSchemes
import com.raltalor.purple.android.commons.network.NetworkException
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

internal val gson =
    GsonBuilder()
        .g()
        .c()
        .f(
            Boolean::class.javaObjectType,
            object : TypeAdapter<Boolean?>() {
                override fun read(reader: JsonReader): Boolean? =
                    when (reader.peek()) {
                        JsonToken.NULL -> {
                            reader.b0()
                            null
                        }
                        else -> reader.nextBoolean()
                    }

                override fun write(
                    out: JsonWriter,
                    value: Boolean?
                ) {
                    out.value(value)
                }
            }
        ).create()

internal val logger = LoggerFactory.getLogger("JavaScriptApiUtil")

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
