/*
 * Moves the Room schema from version 20 to 21. It rebuilds the bookmarks table with a BLOB state
 * column and copies the existing rows across. For each bookmark it then reads the matching rows of
 * the states table and deserializes each into a Bundle. buildEngineState folds those Bundles into
 * a map of current page and per-engine values, which serializeStates packs with MessagePack and
 * writes into the new column. serializeStates hands nested maps to serializeEngineState, which
 * calls itself to embed each nested map as an extension payload, and foreign keys stay off from
 * the table swap until the finally block.
 */
package com.raltalor.purple.android.bookmarks.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import mu.KotlinLogging
import android.content.ContentValues
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import java.io.ByteArrayOutputStream
import org.msgpack.core.MessagePack
import serialization.BundleSerializer

/**
 * Migrates the bookmark state
 *
 * - Re-creates the table `bookmarks` with the column `state` as BLOB
 * - For older bookmarks that have a corresponding entry in the table `states` we migrate
 * this data to the column `state`.
 */
@Suppress("ClassName")
object Migration_21_ByteState : Migration(20, 21) {

    private val logger = KotlinLogging.logger {}

    /**
     * Magazine state adds only its current page as an Int under STATE_CURRENT_PAGE. Every other
     * state name becomes an engine entry whose key is the name with a trailing "_zoomer" removed,
     * holding only the four recognised fields under new names. For example, "foo_zoomer" with
     * relativeX 0.5 yields STATE_ENGINE → {"foo" → {scrollX=0.5}}.
     */
    private fun buildEngineState(bookmarkStates: Map<String, Bundle>): Map<String, Any> {
        val states = mutableMapOf<String, Any>()
        val engineStates = mutableMapOf<String, MutableMap<String, Any>>()
        bookmarkStates.forEach { (stateName, state) ->
            if (STATE_NAME_MAGAZINE == stateName) {
                state.keySet().forEach {
                    if (STATE_NAME_MAGAZINE_CURRENT_PAGE == it) {
                        states[STATE_CURRENT_PAGE] = state.getInt(it)
                    }
                }
                // Just handle the magazinePage state
                return@forEach
            }

            // Remove '_zoomer' from the key
            val key = if (stateName.endsWith("_zoomer")) {
                // 7 is the length of "_zoomer", so "page_zoomer" becomes "page"; the names "page"
                // and "page_zoomer" therefore share one engine entry.
                stateName.substring(0, stateName.length - 7)
            } else stateName

            // The lambda parameter shadows the outer key, so the outer name is used only after
            // this block; null values and unlisted keys are dropped.
            val engineState = state.keySet().mapNotNull { key ->
                val value = state.get(key) ?: return@mapNotNull null
                when (key) {
                    // Other keys are discarded
                    STATE_NAME_CUSTOM_SCALE -> "customScale" to value
                    STATE_NAME_SCROLL_X -> "scrollX" to value
                    STATE_NAME_SCROLL_Y -> "scrollY" to value
                    STATE_NAME_CURRENT_SCENE -> "currentScene" to value
                    else -> null
                }
            }.toMap(
                mutableMapOf()
            )

            // Merging instead of replacing lets two state names that reduce to the same key
            // combine their fields, with later fields of the same name overwriting earlier ones.
            val storedState = getOrCreateEngineState(engineStates, key)
            storedState.putAll(engineState)
            engineStates[key] = storedState
        }

        // With no non-magazine states the engine entry is left out, so a bookmark with no state
        // rows packs to an empty byte array.
        if (engineStates.isNotEmpty()) {
            states[STATE_ENGINE] = engineStates
        }
        return states
    }

    /**
     * Writes a flat run of key/value pairs with no map header in front, handling only String, Int
     * and Map values; pairs of any other type write neither key nor value.
     */
    private fun serializeStates(bookmarkStates: Map<String, Any>): ByteArray {
        val outStream = ByteArrayOutputStream()
        // Closing the packer through use flushes its buffer into outStream before toByteArray
        // reads it.
        MessagePack.newDefaultPacker(outStream).use { packer ->
            bookmarkStates.forEach { (key, value) ->
                when (value) {
                    is String -> {
                        packer.packString(key)
                        packer.packString(value)
                    }
                    is Int -> {
                        packer.packString(key)
                        packer.packInt(value)
                    }
                    is Map<*, *> -> {
                        packer.packString(key)
                        // The nested map is packed into its own buffer first, because the
                        // extension header needs the payload's byte length before the payload is
                        // written.
                        val serializedEngineState = serializeEngineState(value as Map<String, Any>)

                        packer.packExtensionTypeHeader(
                            RINKEN_MSGPACK_KEY_VALUE,
                            serializedEngineState.size
                        )
                        packer.writePayload(serializedEngineState)
                    }
                }
            }
        }

        return outStream.toByteArray()
    }

    /**
     * Uses the same pair layout as serializeStates but also accepts Long, Boolean, Float and
     * Double; pairs of other types are written out entirely.
     */
    private fun serializeEngineState(
        engineState: Map<String, Any>
    ): ByteArray {
        val outStream = ByteArrayOutputStream()
        MessagePack.newDefaultPacker(outStream).use { packer ->
            engineState.forEach { (k, v) ->
                when (v) {
                    is String -> {
                        packer.packString(k)
                        packer.packString(v)
                    }
                    is Int -> {
                        packer.packString(k)
                        packer.packInt(v)
                    }
                    is Long -> {
                        packer.packString(k)
                        packer.packLong(v)
                    }
                    is Boolean -> {
                        packer.packString(k)
                        packer.packBoolean(v)
                    }
                    is Float -> {
                        packer.packString(k)
                        packer.packFloat(v)
                    }
                    is Double -> {
                        packer.packString(k)
                        packer.packDouble(v)
                    }
                    is Map<*, *> -> {
                        packer.packString(k)

                        // Recursion follows the map nesting, so the map of engines yields one
                        // extension per engine, each holding that engine's field pairs.
                        val serializedEngineState = serializeEngineState(v as Map<String, Any>)

                        // Write packed field in map
                        packer.packExtensionTypeHeader(
                            RINKEN_MSGPACK_KEY_VALUE,
                            serializedEngineState.size
                        )
                        packer.writePayload(serializedEngineState)
                    }
                }
            }
        }

        return outStream.toByteArray()
    }

    /**
     * Extension type code stamped on every nested map payload, so a reader must recognise this
     * code to unpack engine data.
     */
    @Suppress("ktlint:standard:property-naming")
    private const val RINKEN_MSGPACK_KEY_VALUE = 'B'.code.toByte()

    @Suppress("ktlint:standard:property-naming")
    private const val STATE_CURRENT_PAGE = "STATE_CURRENT_PAGE"

    @Suppress("ktlint:standard:property-naming")
    private const val STATE_NAME_MAGAZINE = "pkState:Magazine"

    @Suppress("ktlint:standard:property-naming")
    private const val STATE_NAME_MAGAZINE_CURRENT_PAGE =
        "pkState:Magazine:currentPage"

    @Suppress("ktlint:standard:property-naming")
    private const val STATE_NAME_CUSTOM_SCALE = "stState:Zoomer:customScale"

    @Suppress("ktlint:standard:property-naming")
    private const val STATE_NAME_SCROLL_X = "stState:Zoomer:relativeX"

    @Suppress("ktlint:standard:property-naming")
    private const val STATE_NAME_SCROLL_Y = "stState:Zoomer:relativeY"

    @Suppress("ktlint:standard:property-naming")
    private const val STATE_NAME_CURRENT_SCENE = "stState:StageView:currentScene"

    @Suppress("ktlint:standard:property-naming")
    private const val STATE_ENGINE = "STATE_ENGINE"

    /**
     * The as? cast checks only that the value is a MutableMap, because generic types are erased at
     * runtime; anything else gives a fresh empty map.
     */
    private fun getOrCreateEngineState(engineState: Map<String, Any>, stateKey: String): MutableMap<String, Any> {
        return engineState[stateKey] as? MutableMap<String, Any> ?: mutableMapOf()
    }

    override fun migrate(db: SupportSQLiteDatabase) {
        try {
            // Foreign key checks are off while the table is renamed and recreated, and the finally
            // block turns them back on even when the migration throws.
            db.execSQL("PRAGMA foreign_keys=OFF;")
            // The old table is kept under the name bookmarks_old2 and is not dropped here.
            db.execSQL("ALTER TABLE bookmarks RENAME TO bookmarks_old2;")
            db.execSQL(
                """create table bookmarks
(
	content_id VARCHAR,
	content_name VARCHAR,
	id INTEGER
		primary key,
	note VARCHAR,
	page INTEGER,
	page_label VARCHAR,
	presenter VARCHAR,
	section VARCHAR,
	state BLOB,
	thumbnail_path VARCHAR,
	title VARCHAR
)"""
            )
            // Copies every column except presenter and state, so both start as NULL until the loop
            // below fills state.
            db.execSQL(
                """
                INSERT INTO bookmarks(`id`, `content_id`, `content_name`, `section`, `title`, `page`, `page_label`, `note`, `thumbnail_path`)
                SELECT `id`, `content_id`, `content_name`, `section`, `title`, `page`, `page_label`, `note`, `thumbnail_path`
                FROM bookmarks_old2;
                """
            )

            // The loop walks the new table, so each copied bookmark gets exactly one attempt at
            // state migration.
            db.query("SELECT * FROM bookmarks", emptyArray<String>()).use { bookmarks ->
                while (bookmarks.moveToNext()) {
                    val bookmarkId = bookmarks.getString(bookmarks.getColumnIndexOrThrow("id"))
                    try {
                        val cursor = db.query(
                            "SELECT * FROM states WHERE `bookmark_id` = ?",
                            arrayOf(bookmarkId)
                        )

                        cursor.use {
                            val states = mutableMapOf<String, Bundle>()
                            while (cursor.moveToNext()) {
                                val key = cursor.getString(cursor.getColumnIndexOrThrow("state_name"))
                                val value =
                                    cursor.getString(cursor.getColumnIndexOrThrow("state_value"))
                                // If a state_value cannot be deserialized, control goes to the
                                // per-bookmark catch and that bookmark's state stays NULL.
                                val stateAsBundle = BundleSerializer.deserializeBundle(value)
                                states[key] = stateAsBundle
                            }
                            val engineState: Map<String, Any> = buildEngineState(states)
                            val serializedEngineState = serializeStates(engineState)

                            val contentValues = ContentValues().apply {
                                put("state", serializedEngineState)
                            }

                            // Rows are matched on the primary key id, so a successful update
                            // reports a count of 1, which is the only case that gets logged.
                            val rowCount = db.update(
                                "bookmarks",
                                SQLiteDatabase.CONFLICT_REPLACE,
                                contentValues,
                                "`id` = ?",
                                arrayOf(bookmarkId)
                            )

                            if (rowCount == 1) {
                                logger.info { "Migrated bookmark with id $bookmarkId" }
                            }
                        }
                    } catch (e: Exception) {
                        // The error is logged and the loop moves on to the next bookmark instead
                        // of aborting the whole migration.
                        logger.error(e) { "Could not migrate state for bookmark with id $bookmarkId" }
                    }
                }
            }
        } catch (e: SQLException) {
            // Both the Android and JDBC SQLException types are rethrown unchecked, which makes the
            // Room migration fail.
            throw RuntimeException(e)
        } catch (e: java.sql.SQLException) {
            throw RuntimeException(e)
        } finally {
            db.execSQL("PRAGMA foreign_keys=ON;")
        }
    }
}
