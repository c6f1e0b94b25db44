/*
 * Converts an `ActionUrlMapping` to and from a JSON object with two string fields. `fromJson`
 * dispatches on each key's index in `options`, skips unknown keys, and throws if a field is null
 * or absent. `toJson` writes both fields in a fixed order.
 */
package com.raltalor.purple.android.actionurls

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("FunctionName", "ClassName", "unused", "UnconditionalJumpStatementInLoop")
class ActionUrlMappingJsonAdapter(moshi: Moshi) : JsonAdapter<ActionUrlMapping>() {

    /**
     * The order here sets the indices from `selectName`: 0 for "match", 1 for "replacement", -1
     * for any other key.
     */
    private val options = JsonReader.Options.of("match", "replacement")

    /**
     * One string adapter serves both fields, and "match" is only its label.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "match")

    override fun fromJson(reader: JsonReader): ActionUrlMapping {
        var match: String? = null
        var replacement: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null throws `JsonDataException` naming the field and reader path.
                0 -> match =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "match",
                        "match",
                        reader
                    )

                1 -> replacement =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "replacement",
                        "replacement",
                        reader
                    )

                -1 -> {
                    // Skipping both name and value discards unknown entries, so
                    // `{"match":"a","replacement":"b","note":1}` still parses.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A repeated key keeps its last value. An absent key throws here, after the whole object
        // is read.
        return ActionUrlMapping(
            match = match ?: throw Util.missingProperty("match", "match", reader),
            replacement = replacement ?: throw Util.missingProperty(
                "replacement",
                "replacement",
                reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value_: ActionUrlMapping?) {
        // Null values are rejected unless the adapter is wrapped with `nullSafe()`.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("match")
        stringAdapter.toJson(writer, value_.match)
        writer.name("replacement")
        stringAdapter.toJson(writer, value_.replacement)
        writer.endObject()
    }

    override fun toString(): String {
        // The result reads "GeneratedJsonAdapter(ActionUrlMapping)". 38 is only the initial
        // capacity.
        return StringBuilder(38).apply {
            append("GeneratedJsonAdapter(").append("ActionUrlMapping").append(')')
        }.toString()
    }
}
