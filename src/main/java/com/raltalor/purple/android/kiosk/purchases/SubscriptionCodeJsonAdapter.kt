/*
 * Converts SubscriptionCode to and from a JSON object for Moshi. fromJson matches each name
 * against a fixed options table and fills nullable locals. It builds the result only after the
 * object closes, so keys may arrive in any order. toJson writes both fields in a fixed order. The
 * two delegate adapters are taken from the Moshi instance once, at construction.
 */
package com.raltalor.purple.android.kiosk.purchases

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SubscriptionCodeJsonAdapter(moshi: Moshi) : JsonAdapter<SubscriptionCode>() {
    /**
     * The index order here must match the when branches in fromJson: 0 is code, 1 is time.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "time")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, kotlin.collections.emptySet(), "code")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, kotlin.collections.emptySet(), "time")

    override fun fromJson(reader: JsonReader): SubscriptionCode {
        var codeArg: String? = null
        var timeArg: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> codeArg = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
                // An explicit JSON null for either key throws here rather than using a default.
                1 -> timeArg = this.longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing code key throws, but a missing time falls back to the current clock, matching
        // the data class default.
        return SubscriptionCode(
                code = codeArg ?: throw Util.missingProperty("code", "code",
                        reader),
                time = timeArg ?: System.currentTimeMillis())
    }

    override fun toJson(writer: JsonWriter, value_: SubscriptionCode?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        stringAdapter.toJson(writer, value_.code)
        writer.name("time")
        this.longAdapter.toJson(writer, value_.time)
        writer.endObject()
    }

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("SubscriptionCode").append(')')
    }
}
