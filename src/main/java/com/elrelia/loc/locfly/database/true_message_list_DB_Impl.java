/*
 * Implements true_message_list_DB on Room over one four-column table, true_messsage_list.
 * createOpenHelper wraps a RoomOpenHelper delegate in the SQLite open helper built from the
 * configuration. The delegate creates or drops the table, validates its shape after a migration,
 * keeps the opened database and passes open and create events on to callbacks. The invalidation
 * tracker and clearAllTables target the same table, and getTrueMessageListDao returns one lazily
 * created TrueMessageDaoImpl.
 */
package com.elrelia.loc.locfly.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.elrelia.loc.locfly.dao.TrueMessageDao;
import com.elrelia.loc.locfly.dao.TrueMessageDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class true_message_list_DB_Impl extends true_message_list_DB {
  /**
   * Volatile so the unlocked read in getTrueMessageListDao sees a fully built DAO published by
   * another thread.
   */
  private volatile TrueMessageDao _trueMessageListInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1. The identity hash passed here must equal the one createAllTables inserts, since
    // RoomOpenHelper compares them on open and fails on a mismatch.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // drops the table
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The table name is spelled true_messsage_list here and in every statement below, and all
        // of them must keep the same spelling.
        _db.execSQL("DROP TABLE IF EXISTS `true_messsage_list`");
      }

      // creates the table and the identity record
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // uid is the autoincrementing NOT NULL key; name, number and message are nullable TEXT, as
        // validateMigration expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `true_messsage_list` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `number` TEXT, `message` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // OR REPLACE keeps a single identity row under its id key.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b1153cad72e408b0d9b1e24a35082ca5\")");
      }

      // keeps the opened database and notifies the callbacks
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Set before tracker setup and callbacks so they work against an object that holds the
        // open database.
        true_message_list_DB_Impl.this.mDatabase = _db;
        true_message_list_DB_Impl.this.internalInitInvalidationTracker(_db);
        if (true_message_list_DB_Impl.this.mCallbacks != null) {
          // Runs callbacks in list order over the size read once at the start.
          for (int _i = 0, _size = true_message_list_DB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            true_message_list_DB_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // notifies the callbacks
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (true_message_list_DB_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = true_message_list_DB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            true_message_list_DB_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // checks the stored schema against the expected one
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Column arguments are name, type, not-null flag and key position; uid alone is not-null
        // at position 1.
        final HashMap<String, TableInfo.Column> _columnsTrueMessageListInfo = new HashMap<String, TableInfo.Column>(4);
        _columnsTrueMessageListInfo.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsTrueMessageListInfo.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsTrueMessageListInfo.put("number", new TableInfo.Column("number", "TEXT", false, 0));
        _columnsTrueMessageListInfo.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        // No foreign keys or indices are expected, so any found on the live table fail the check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrueMessageListInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrueMessageListInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrueMessageListInfo = new TableInfo("true_messsage_list", _columnsTrueMessageListInfo, _foreignKeysTrueMessageListInfo, _indicesTrueMessageListInfo);
        // Example: if message were missing, the live info would list 3 columns against 4, equals
        // would fail and opening would throw with both layouts.
        final TableInfo _existingTrueMessageListInfo = TableInfo.read(_db, "true_messsage_list");
        if (! _infoTrueMessageListInfo.equals(_existingTrueMessageListInfo)) {
          throw new IllegalStateException("Migration didn't properly handle true_messsage_list(com.elrelia.loc.locfly.veriler.true_message_list).\n"
                  + " Expected:\n" + _infoTrueMessageListInfo + "\n"
                  + " Found:\n" + _existingTrueMessageListInfo);
        }
      }
    }, "b1153cad72e408b0d9b1e24a35082ca5", "b23d81197ede6364a6fe5208954d3833");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only writes to true_messsage_list reach observers; this spelling must match the created
    // table.
    return new InvalidationTracker(this, "true_messsage_list");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `true_messsage_list`");
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction in every case, committing only if the delete completed.
      super.endTransaction();
      // Moves write-ahead log content into the main file ahead of VACUUM; the cursor is closed at
      // once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while the caller's outer one is
      // open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public TrueMessageDao getTrueMessageListDao() {
    // Returns without locking once the DAO has been created.
    if (_trueMessageListInfoDao != null) {
      return _trueMessageListInfoDao;
    } else {
      synchronized(this) {
        // Rechecked inside the lock so concurrent first calls share one TrueMessageDaoImpl.
        if(_trueMessageListInfoDao == null) {
          _trueMessageListInfoDao = new TrueMessageDaoImpl(this);
        }
        return _trueMessageListInfoDao;
      }
    }
  }
}
