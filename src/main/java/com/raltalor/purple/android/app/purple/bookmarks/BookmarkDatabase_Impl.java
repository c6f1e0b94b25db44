/*
 * Sets up Room storage for a single `bookmarks` table. createOpenHelper gives the configured
 * SQLite open-helper factory a RoomOpenHelper whose delegate creates, drops, validates and
 * prepares migration of that table. createInvalidationTracker registers the table for change
 * observation, and bookmarkDao lazily hands out one shared DAO. When the database opens, the
 * delegate stores the handle and starts invalidation tracking before the registered callbacks run.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class BookmarkDatabase_Impl extends BookmarkDatabase {

  /**
   * Volatile so that a thread reading it outside the lock in bookmarkDao sees a fully published
   * instance; the double-checked locking there depends on this.
   */
  private volatile BookmarkDao daoInstance;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // 31 is the schema version given to the delegate, and the two strings after the delegate are
    // the identity hash and legacy hash that RoomOpenHelper compares with the hash stored in the
    // database.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(31) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // Each column type, NOT NULL flag and the primary key here must match the expected columns
        // in onValidateSchema exactly, or the check fails on the next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks` (`id` TEXT NOT NULL, `issue_id` TEXT, `content_name` TEXT, `issue_type` TEXT NOT NULL, `section` TEXT, `title` TEXT, `page` INTEGER, `page_label` TEXT, `note` TEXT, `thumbnail_path` TEXT, `presenter` TEXT, `state` BLOB, `created` INTEGER, `legacy` INTEGER NOT NULL, `pageId` TEXT, `pageAlias` TEXT, `sharingEnabled` INTEGER NOT NULL, `sharingText` TEXT, `sharingUrl` TEXT, `customData` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Keeps the identity hash in one row with a fixed id, so a later open can compare it; OR
        // REPLACE keeps the row count at one if creation runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1e5d9f55685b61cb7f4bd4f320025174')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        // Only the bookmarks table is dropped, and then every registered callback is told so it
        // can react to the lost data.
        _db.execSQL("DROP TABLE IF EXISTS `bookmarks`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(final SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // The handle is stored before tracker setup and callbacks so both can use it during open.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsBookmarks = new HashMap<String, TableInfo.Column>(20);
        // The arguments are name, declared type, not-null flag, position in the primary key (1
        // marks the first key column, 0 a non-key column), a null default value and a source
        // marker.
        _columnsBookmarks.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsBookmarks.put("issue_id", new TableInfo.Column("issue_id", "TEXT", false, 0, null, 1));
        _columnsBookmarks.put("content_name", new TableInfo.Column("content_name", "TEXT", false, 0, null, 1));
        _columnsBookmarks.put("issue_type", new TableInfo.Column("issue_type", "TEXT", true, 0, null, 1));
        _columnsBookmarks.put("section", new TableInfo.Column("section", "TEXT", false, 0, null, 1));
        _columnsBookmarks.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsBookmarks.put("page", new TableInfo.Column("page", "INTEGER", false, 0, null, 1));
        _columnsBookmarks.put("page_label", new TableInfo.Column("page_label", "TEXT", false, 0, null, 1));
        _columnsBookmarks.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, 1));
        _columnsBookmarks.put("thumbnail_path", new TableInfo.Column("thumbnail_path", "TEXT", false, 0, null, 1));
        _columnsBookmarks.put("presenter", new TableInfo.Column("presenter", "TEXT", false, 0, null, 1));
        _columnsBookmarks.put("state", new TableInfo.Column("state", "BLOB", false, 0, null, 1));
        _columnsBookmarks.put("created", new TableInfo.Column("created", "INTEGER", false, 0, null, 1));
        _columnsBookmarks.put("legacy", new TableInfo.Column("legacy", "INTEGER", true, 0, null, 1));
        _columnsBookmarks.put("pageId", new TableInfo.Column("pageId", "TEXT", false, 0, null, 1));
        _columnsBookmarks.put("pageAlias", new TableInfo.Column("pageAlias", "TEXT", false, 0, null, 1));
        _columnsBookmarks.put("sharingEnabled", new TableInfo.Column("sharingEnabled", "INTEGER", true, 0, null, 1));
        _columnsBookmarks.put("sharingText", new TableInfo.Column("sharingText", "TEXT", false, 0, null, 1));
        _columnsBookmarks.put("sharingUrl", new TableInfo.Column("sharingUrl", "TEXT", false, 0, null, 1));
        _columnsBookmarks.put("customData", new TableInfo.Column("customData", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookmarks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookmarks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookmarks = new TableInfo("bookmarks", _columnsBookmarks, _foreignKeysBookmarks, _indicesBookmarks);
        // Reads the live layout of `bookmarks` from the database; if the table is missing, the
        // result has no columns, so the comparison below fails.
        final TableInfo _existingBookmarks = TableInfo.read(_db, "bookmarks");
        // Any difference in columns, foreign keys or indices returns an invalid result that
        // carries both layouts, and RoomOpenHelper then rejects the database.
        if (!_infoBookmarks.equals(_existingBookmarks)) {
          return new RoomOpenHelper.ValidationResult(false, "bookmarks(com.raltalor.purple.android.app.purple.bookmarks.PurpleBookmark).\n"
              + " Expected:\n" + _infoBookmarks + "\n"
              + " Found:\n" + _existingBookmarks);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1e5d9f55685b61cb7f4bd4f320025174", "fca3d46dd6d54cda8fc195676fea4afb");
    // The RoomOpenHelper is set as the SQLite callback, so create, upgrade and open events reach
    // the delegate above.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openHelper);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables and no views, so only changes to `bookmarks` are tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "bookmarks");
  }

  @Override
  public BookmarkDao bookmarkDao() {
    // Fast path with no lock once the DAO exists; the second check inside the lock ensures that
    // only one BookmarkDaoImpl is built even when threads race on the first call.
    if (daoInstance != null) {
      return daoInstance;
    }
    synchronized(this) {
      if(daoInstance == null) {
        daoInstance = new BookmarkDaoImpl(this);
      }
      return daoInstance;
    }
  }
}
