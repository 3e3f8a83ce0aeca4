/*
 * Room database implementation for ArticleRoomDatabase, holding article_table and wiki_table at
 * schema version 1. createOpenHelper wires a RoomOpenHelper delegate that creates, drops,
 * validates and opens the schema, and it calls the builder's callbacks at each stage. onOpen sets
 * up the invalidation tracker from createInvalidationTracker, which lets the DAO's LiveData
 * queries refresh after writes. articleDao lazily builds a single ArticleDao_Impl shared by every
 * caller.
 */
package com.ixdelio.readercheckpoint.persistance;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Written by hand in the shape Room 2.6.1's annotation processor generates for ArticleRoomDatabase
 * (the processor does not run in this build); Room.databaseBuilder loads it by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ArticleRoomDatabase_Impl extends ArticleRoomDatabase {
  // On open, RoomOpenHelper compares the hash kept in room_master_table with this value, and a
  // mismatch stops the open rather than letting Room read a differently shaped schema. It is
  // passed as both the identity and the legacy hash.
  private static final String IDENTITY_HASH = "8f2c1e5b7a9d4c3e6b0a1f2d3c4b5a69";

  // volatile, so a thread that sees a non-null reference in the unsynchronized fast path of
  // articleDao also sees a fully built DAO.
  private volatile ArticleDao _articleDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 1 is the schema version; RoomOpenHelper compares it with the file's version to decide
    // between create, migrate or plain open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Every column here must match the expectations built in onValidateSchema (name, type, NOT
        // NULL, primary-key position), or the first open after creation fails validation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `article_table` (`articleId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `articletitle` TEXT, `articleDesc` TEXT, `articleLength` TEXT, `articleAuthor` TEXT, `articleColor` TEXT, `isPinned` INTEGER NOT NULL, `created_at` TEXT, `checkpoint` TEXT, `highlightPts` TEXT, `onlineID` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `wiki_table` (`wikiId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `wikiName` TEXT, `wikiDesc` TEXT, `wikiArticleId` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with a fixed id keeps room_master_table at one row, overwritten each
        // time the tables are created.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops only the data tables; the callbacks learn of the destructive migration after both
        // tables are gone.
        db.execSQL("DROP TABLE IF EXISTS `article_table`");
        db.execSQL("DROP TABLE IF EXISTS `wiki_table`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs once, when the file is first created, after createAllTables.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase must be set before the tracker is initialised and before the callbacks run,
        // since both work through this database.
        mDatabase = db;
        // Installs the tracking that lets InvalidationTracker see writes to the two tables;
        // without it the DAO's LiveData would not refresh.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Room removes any FTS sync triggers before a migration runs; onPostMigrate below has
        // nothing to restore.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Column(name, type, notNull, primaryKeyPosition, defaultValue, createdFrom): articleId is
        // NOT NULL at key position 1, and isPinned is the only other NOT NULL column. The map is
        // sized for the 11 columns.
        final HashMap<String, TableInfo.Column> _columnsArticleTable = new HashMap<String, TableInfo.Column>(11);
        _columnsArticleTable.put("articleId", new TableInfo.Column("articleId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticleTable.put("articletitle", new TableInfo.Column("articletitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticleTable.put("articleDesc", new TableInfo.Column("articleDesc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticleTable.put("articleLength", new TableInfo.Column("articleLength", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticleTable.put("articleAuthor", new TableInfo.Column("articleAuthor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticleTable.put("articleColor", new TableInfo.Column("articleColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticleTable.put("isPinned", new TableInfo.Column("isPinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticleTable.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticleTable.put("checkpoint", new TableInfo.Column("checkpoint", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticleTable.put("highlightPts", new TableInfo.Column("highlightPts", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticleTable.put("onlineID", new TableInfo.Column("onlineID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoArticleTable = new TableInfo("article_table", _columnsArticleTable, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        // Reads the table as it actually exists in the file. article_table is checked first, so
        // its mismatch is the one reported even if wiki_table also differs.
        final TableInfo _existingArticleTable = TableInfo.read(db, "article_table");
        if (!_infoArticleTable.equals(_existingArticleTable)) {
          // A false result carries the Expected/Found text, and RoomOpenHelper turns it into an
          // exception that stops the open.
          return new RoomOpenHelper.ValidationResult(false, "article_table(com.ixdelio.readercheckpoint.ArticleModel).\n"
                  + " Expected:\n" + _infoArticleTable + "\n"
                  + " Found:\n" + _existingArticleTable);
        }
        final HashMap<String, TableInfo.Column> _columnsWikiTable = new HashMap<String, TableInfo.Column>(4);
        _columnsWikiTable.put("wikiId", new TableInfo.Column("wikiId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWikiTable.put("wikiName", new TableInfo.Column("wikiName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWikiTable.put("wikiDesc", new TableInfo.Column("wikiDesc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // wikiArticleId is NOT NULL, matching the int field of WikiModel; no foreign key ties it
        // to article_table.
        _columnsWikiTable.put("wikiArticleId", new TableInfo.Column("wikiArticleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoWikiTable = new TableInfo("wiki_table", _columnsWikiTable, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingWikiTable = TableInfo.read(db, "wiki_table");
        if (!_infoWikiTable.equals(_existingWikiTable)) {
          return new RoomOpenHelper.ValidationResult(false, "wiki_table(com.ixdelio.readercheckpoint.WikiModel).\n"
                  + " Expected:\n" + _infoWikiTable + "\n"
                  + " Found:\n" + _existingWikiTable);
        }
        // Both tables match, so the open goes ahead.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the database builder's configuration, so the open helper it supplies
    // is the one that gets this callback.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow or view tables; only these two names can be observed, so a LiveData query over any
    // other table would never be told of changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "article_table", "wiki_table");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `article_table`");
      _db.execSQL("DELETE FROM `wiki_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the WAL checkpoint folds the deletes into the main file.
      // VACUUM then runs only outside any enclosing transaction, because SQLite refuses VACUUM
      // inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // ArticleDao needs no type converters, so its list is empty.
    _typeConvertersMap.put(ArticleDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public ArticleDao articleDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock stops two threads each building one.
    if (_articleDao != null) {
      return _articleDao;
    } else {
      synchronized(this) {
        if(_articleDao == null) {
          _articleDao = new ArticleDao_Impl(this);
        }
        return _articleDao;
      }
    }
  }
}
