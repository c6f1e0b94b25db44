package com.raltalor.purple.android.commons.persistence

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Column changes of a SQLite table for Room migrations. SQLite cannot drop columns on older devices,
 * so a table that loses a column is rebuilt from its remaining columns (as read by `PRAGMA table_info`).
 */
object DatabaseMigrations {

    fun table(name: String): TableMigration = TableMigration(name)

    /**
     * A column as described by `PRAGMA table_info`: [pk] is the position within the primary key, 0 if none.
     */
    data class Column(
        val name: String,
        val type: String,
        val notNull: Boolean,
        val pk: Int,
        val defaultValue: String?,
    ) {
        // Renders the column for CREATE TABLE or ADD COLUMN. For example, size, INTEGER, notNull
        // true and default 0 give `size` INTEGER NOT NULL DEFAULT 0. pk is left out because
        // execute writes the primary key as a separate table constraint.
        fun definition(): String = buildString {
            append("`").append(name).append("` ").append(type)
            if (notNull) append(" NOT NULL")
            if (defaultValue != null) append(" DEFAULT ").append(defaultValue)
        }
    }

    class TableMigration(private val tableName: String) {

        private val droppedColumns = mutableListOf<String>()

        private val addedColumns = mutableListOf<Column>()

        fun dropColumn(name: String): TableMigration = apply { droppedColumns.add(name) }

        fun addColumn(name: String, type: String, notNull: Boolean, pk: Int, defaultValue: String?): TableMigration =
            apply { addedColumns.add(Column(name, type, notNull, pk, defaultValue)) }

        fun execute(db: SupportSQLiteDatabase) {
            val columns = readColumns(db)
            // ADD COLUMN cannot remove columns or add primary-key columns, so only the case with
            // neither takes the in-place path.
            if (droppedColumns.isEmpty() && addedColumns.none { it.pk > 0 }) {
                for (column in addedColumns) {
                    // Columns already in the table are skipped, so running the same migration
                    // twice adds nothing again.
                    if (columns.none { it.name == column.name }) {
                        db.execSQL("ALTER TABLE `$tableName` ADD COLUMN ${column.definition()}")
                    }
                }
                return
            }
            val kept = columns.filter { it.name !in droppedColumns }
            // Kept columns stay in table order and keep their current definition; an added column
            // whose name is already kept is ignored.
            val newColumns = kept + addedColumns.filter { added -> kept.none { it.name == added.name } }
            // Orders key columns by their position: id with pk 1 and version with pk 2 give
            // PRIMARY KEY(`id`, `version`). With no key columns the clause is left out.
            val primaryKey = newColumns.filter { it.pk > 0 }.sortedBy { it.pk }.joinToString(", ") { "`${it.name}`" }
            val definitions = newColumns.joinToString(", ") { it.definition() } +
                if (primaryKey.isNotEmpty()) ", PRIMARY KEY($primaryKey)" else ""
            val keptNames = kept.joinToString(", ") { "`${it.name}`" }
            val tmpName = "${tableName}_migration"
            db.execSQL("CREATE TABLE `$tmpName` ($definitions)")
            // Only kept columns are copied; added columns take their DEFAULT, or NULL without one.
            db.execSQL("INSERT INTO `$tmpName` ($keptNames) SELECT $keptNames FROM `$tableName`")
            db.execSQL("DROP TABLE `$tableName`")
            db.execSQL("ALTER TABLE `$tmpName` RENAME TO `$tableName`")
        }

        private fun readColumns(db: SupportSQLiteDatabase): List<Column> {
            val columns = mutableListOf<Column>()
            db.query("PRAGMA table_info(`$tableName`)").use { cursor ->
                val nameIndex = cursor.getColumnIndexOrThrow("name")
                val typeIndex = cursor.getColumnIndexOrThrow("type")
                val notNullIndex = cursor.getColumnIndexOrThrow("notnull")
                val pkIndex = cursor.getColumnIndexOrThrow("pk")
                val defaultIndex = cursor.getColumnIndexOrThrow("dflt_value")
                while (cursor.moveToNext()) {
                    columns.add(
                        Column(
                            name = cursor.getString(nameIndex),
                            type = cursor.getString(typeIndex),
                            notNull = cursor.getInt(notNullIndex) != 0,
                            pk = cursor.getInt(pkIndex),
                            defaultValue = if (cursor.isNull(defaultIndex)) null else cursor.getString(defaultIndex),
                        )
                    )
                }
            }
            return columns
        }
    }
}
