/*
 * Converts catalog column values between Kotlin types and the TEXT that Room stores. Enum columns
 * are stored by constant name. CatalogIssueContentType throws on an unknown name, while IssueType,
 * CatalogPublicationTocStyle and PublicationType fall back to a default. String maps and
 * purchase-option sets become small JSON arrays written with Android's JsonWriter and read back
 * with JsonReader, and each reader expects exactly the layout its writer produces. An IOException
 * is logged through the companion's logger and not rethrown, so callers get whatever was built
 * before the failure.
 */
package com.raltalor.purple.android.catalog.db.catalog

import android.util.JsonReader
import android.util.JsonWriter
import androidx.room.TypeConverter
import com.raltalor.purple.android.catalog.type.IssueType
import java.io.IOException
import java.io.StringReader
import java.io.StringWriter
import mu.KLogging

/**
 * Room type converters for the catalog database.
 */
class CatalogTypeConverters {

    companion object : KLogging()

    /**
     * Convert a [String] that holds the name of a [CatalogIssueContentType] and return the
     * [CatalogIssueContentType]. If the String is not one of the
     * [CatalogIssueContentType] names, an [IllegalArgumentException] is thrown.
     */
    @TypeConverter
    fun stringToIssueContentType(value: String): CatalogIssueContentType {
        return CatalogIssueContentType.valueOf(value)
    }

    /**
     * Takes [CatalogIssueContentType] and converts it to its name.
     */
    @TypeConverter
    fun issueContentTypeToString(type: CatalogIssueContentType): String {
        return type.name
    }

    @TypeConverter
    fun stringToIssueType(value: String): IssueType {
        // An unknown or renamed name becomes ISSUE rather than failing, so old rows still load.
        return IssueType.entries.firstOrNull {
            it.name == value
        } ?: IssueType.ISSUE
    }

    @TypeConverter
    fun issueTypeToString(type: IssueType): String {
        return type.name
    }

    @TypeConverter
    fun stringToTocStyle(value: String): CatalogPublicationTocStyle {
        // Unmatched names fall back to LARGE.
        return CatalogPublicationTocStyle.entries.firstOrNull {
            it.name == value
        } ?: CatalogPublicationTocStyle.LARGE
    }

    @TypeConverter
    fun tocStyleToString(type: CatalogPublicationTocStyle): String {
        return type.name
    }

    @TypeConverter
    fun stringToPublicationType(value: String): PublicationType {
        // Unmatched names fall back to KIOSK.
        return PublicationType.entries.firstOrNull {
            it.name == value
        } ?: PublicationType.KIOSK
    }

    @TypeConverter
    fun publicationTypeToString(type: PublicationType): String {
        return type.name
    }

    @TypeConverter
    fun convertMapOfStringsToString(strings: Map<String, String>): String {
        val writer = StringWriter()
        JsonWriter(writer).use {
            try {
                it.beginArray()
                strings.forEach { entry ->
                    it.beginObject()
                    it.name(entry.key)
                    it.value(entry.value)
                    it.endObject()
                }
                it.endArray()
                it.close()
            } catch (e: IOException) {
                // On failure, the error is logged and the partial text already in the writer is
                // returned.
                logger.error(e) { "Exception creating JSON" }
            }
        }
        return writer.toString()
    }

    @TypeConverter
    fun convertStringToMapOfStrings(strings: String): Map<String, String> {
        val result = mutableMapOf<String, String>()
        JsonReader(StringReader(strings)).use {
            try {
                it.beginArray()
                while (it.hasNext()) {
                    it.beginObject()
                    val name = it.nextName()
                    val value = it.nextString()
                    result[name] = value
                    it.endObject()
                }
                it.endArray()
            } catch (e: IOException) {
                logger.error(e) { "Exception parsing JSON" }
            }
        }
        return result
    }

    @TypeConverter
    fun convertPurchaseOptionsToString(options: Set<CatalogPurchaseOption>): String {
        val writer = StringWriter()
        JsonWriter(writer).use {
            try {
                it.beginArray()
                options.forEach { option ->
                    it.value(option.name)
                }
                it.endArray()
                it.close()
            } catch (e: IOException) {
                logger.error(e) { "Exception creating JSON" }
            }
        }
        return writer.toString()
    }

    @TypeConverter
    fun convertStringToPurchaseOptions(strings: String): Set<CatalogPurchaseOption> {
        val result = mutableSetOf<CatalogPurchaseOption>()
        JsonReader(StringReader(strings)).use {
            try {
                it.beginArray()
                while (it.hasNext()) {
                    val value = it.nextString()
                    // The inner it shadows the reader. A name that matches no constant is skipped
                    // instead of throwing, and duplicates collapse in the set.
                    CatalogPurchaseOption.entries.find { it.name == value }?.let {
                        result.add(it)
                    }
                }
                it.endArray()
            } catch (e: IOException) {
                logger.error(e) { "Exception parsing JSON" }
            }
        }
        return result
    }
}
