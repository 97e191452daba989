/*
 * Implements kisiler_list_DB on Room over one table, kisiler_list, with six columns.
 * createOpenHelper gives the configured SQLite open helper a RoomOpenHelper delegate. That
 * delegate creates or drops the table, checks its layout after a migration, stores the opened
 * database and passes open and create events to callbacks. The invalidation tracker and
 * clearAllTables use the same table, and getKisilerListDao returns one lazily built
 * ContactDaoImpl.
 */
package com.elrelia.loc.locfly.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.elrelia.loc.locfly.dao.ContactDao;
import com.elrelia.loc.locfly.dao.ContactDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class kisiler_list_DB_Impl extends kisiler_list_DB {
  /**
   * Volatile so threads reading it outside the lock see a completely constructed DAO.
   */
  private volatile ContactDao _kisilerListDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 with an identity hash that must equal the one createAllTables stores;
    // RoomOpenHelper compares them on open and fails on a difference.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // drops the table
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `kisiler_list`");
      }

      // creates the table and the identity record
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // kontrol and smskontrol are NOT NULL integers, so an insert that leaves them null fails.
        // The three TEXT columns accept null, and uid is the autoincrementing key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `kisiler_list` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `kisi` TEXT, `numara` TEXT, `mesaj` TEXT, `kontrol` INTEGER NOT NULL, `smskontrol` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // OR REPLACE keeps exactly one identity row keyed by id.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"46aa9f4f1cba90f948b119862d7976cc\")");
      }

      // keeps the opened database and notifies the callbacks
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Set before the tracker and callbacks run so they work against an object that already
        // holds the open database.
        kisiler_list_DB_Impl.this.mDatabase = _db;
        kisiler_list_DB_Impl.this.internalInitInvalidationTracker(_db);
        if (kisiler_list_DB_Impl.this.mCallbacks != null) {
          // Callbacks are called in list order over the size read at loop start.
          for (int _i = 0, _size = kisiler_list_DB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            kisiler_list_DB_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // notifies the callbacks
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (kisiler_list_DB_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = kisiler_list_DB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            kisiler_list_DB_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // checks the stored schema against the expected one
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Column arguments are name, type, not-null flag and key position. uid is key position 1;
        // kontrol and smskontrol are flagged not-null with position 0.
        final HashMap<String, TableInfo.Column> _columnsKisilerList = new HashMap<String, TableInfo.Column>(6);
        _columnsKisilerList.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsKisilerList.put("kisi", new TableInfo.Column("kisi", "TEXT", false, 0));
        _columnsKisilerList.put("numara", new TableInfo.Column("numara", "TEXT", false, 0));
        _columnsKisilerList.put("mesaj", new TableInfo.Column("mesaj", "TEXT", false, 0));
        _columnsKisilerList.put("kontrol", new TableInfo.Column("kontrol", "INTEGER", true, 0));
        _columnsKisilerList.put("smskontrol", new TableInfo.Column("smskontrol", "INTEGER", true, 0));
        // An empty foreign key set and an empty index set are expected, so either on the live
        // table fails validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysKisilerList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKisilerList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKisilerList = new TableInfo("kisiler_list", _columnsKisilerList, _foreignKeysKisilerList, _indicesKisilerList);
        // Example: if a migration created kontrol without NOT NULL, the read column's not-null
        // flag is false against the expected true, equals fails and opening throws.
        final TableInfo _existingKisilerList = TableInfo.read(_db, "kisiler_list");
        if (! _infoKisilerList.equals(_existingKisilerList)) {
          throw new IllegalStateException("Migration didn't properly handle kisiler_list(com.elrelia.loc.locfly.veriler.kisiler_list).\n"
                  + " Expected:\n" + _infoKisilerList + "\n"
                  + " Found:\n" + _existingKisilerList);
        }
      }
    }, "46aa9f4f1cba90f948b119862d7976cc", "d6d84c9ee15f2e151cad8ac21b3dc70e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only changes to kisiler_list notify observers; the name must stay equal to the created
    // table's.
    return new InvalidationTracker(this, "kisiler_list");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `kisiler_list`");
      super.setTransactionSuccessful();
    } finally {
      // In finally so the transaction always ends, rolling back if the delete threw.
      super.endTransaction();
      // Checkpoints the write-ahead log so VACUUM works on the main file; the cursor is closed
      // immediately.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is illegal inside a transaction, so it waits for the caller's outer transaction to
      // finish.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ContactDao getKisilerListDao() {
    // Unlocked fast path once the DAO is set.
    if (_kisilerListDao != null) {
      return _kisilerListDao;
    } else {
      synchronized(this) {
        // The lock plus second check stop two first callers from each building a ContactDaoImpl.
        if(_kisilerListDao == null) {
          _kisilerListDao = new ContactDaoImpl(this);
        }
        return _kisilerListDao;
      }
    }
  }
}
