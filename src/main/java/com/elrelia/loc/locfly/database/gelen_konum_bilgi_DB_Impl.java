/*
 * Implements gelen_konum_bilgi_DB on Room over one table, kisi_gelen_konum_bilgi, with six
 * columns. createOpenHelper hands a RoomOpenHelper delegate to the SQLite open helper built from
 * the configuration. That delegate creates or drops the table, checks its shape after a migration,
 * stores the opened database and forwards open and create events to registered callbacks.
 * createInvalidationTracker watches the same table, clearAllTables empties it, and
 * getGelenKonumDao lazily builds one shared DAO bound to this database.
 */
package com.elrelia.loc.locfly.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.elrelia.loc.locfly.dao.IncomingLocationDao;
import com.elrelia.loc.locfly.dao.IncomingLocationDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class gelen_konum_bilgi_DB_Impl extends gelen_konum_bilgi_DB {
  /**
   * Cached DAO, volatile so a thread that skips the lock in getGelenKonumDao sees the instance
   * another thread finished building.
   */
  private volatile IncomingLocationDao _kisiKonumInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets schema version 1. The first hash string after the delegate must equal the
    // one createAllTables writes, because RoomOpenHelper compares it with the stored identity on
    // open and fails on a mismatch.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // drops the table
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `kisi_gelen_konum_bilgi`");
      }

      // creates the table and the identity record
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and nullability here must agree with validateMigration: uid is the
        // only NOT NULL column and the autoincrementing key, and every other column may hold null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `kisi_gelen_konum_bilgi` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `kisi_konum` TEXT, `numara_konum` TEXT, `latitude_konum` REAL, `longitude_konum` REAL, `timeMills_konum` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the primary key keeps a single identity row, so running this again
        // overwrites the value instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"00e0ab56aef401cc4602bbe27f6c3646\")");
      }

      // keeps the opened database and notifies the callbacks
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before the tracker is set up and callbacks run, so later steps on this object can
        // reach the opened database.
        gelen_konum_bilgi_DB_Impl.this.mDatabase = _db;
        gelen_konum_bilgi_DB_Impl.this.internalInitInvalidationTracker(_db);
        if (gelen_konum_bilgi_DB_Impl.this.mCallbacks != null) {
          // Callbacks run in list order, and the size is read once, so entries added during the
          // loop are not called this time.
          for (int _i = 0, _size = gelen_konum_bilgi_DB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            gelen_konum_bilgi_DB_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // notifies the callbacks
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (gelen_konum_bilgi_DB_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = gelen_konum_bilgi_DB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            gelen_konum_bilgi_DB_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // checks the stored schema against the expected one
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // TableInfo.Column takes name, type, not-null flag and position in the primary key; 1
        // marks uid as the sole key column, and 0 marks the rest as outside it.
        final HashMap<String, TableInfo.Column> _columnsKisiKonumInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsKisiKonumInfo.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsKisiKonumInfo.put("kisi_konum", new TableInfo.Column("kisi_konum", "TEXT", false, 0));
        _columnsKisiKonumInfo.put("numara_konum", new TableInfo.Column("numara_konum", "TEXT", false, 0));
        _columnsKisiKonumInfo.put("latitude_konum", new TableInfo.Column("latitude_konum", "REAL", false, 0));
        _columnsKisiKonumInfo.put("longitude_konum", new TableInfo.Column("longitude_konum", "REAL", false, 0));
        _columnsKisiKonumInfo.put("timeMills_konum", new TableInfo.Column("timeMills_konum", "INTEGER", false, 0));
        // Empty sets mean the live table passes only if it has no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysKisiKonumInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKisiKonumInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKisiKonumInfo = new TableInfo("kisi_gelen_konum_bilgi", _columnsKisiKonumInfo, _foreignKeysKisiKonumInfo, _indicesKisiKonumInfo);
        // Reads the live schema. For example, if a migration left out timeMills_konum, the read
        // info has 5 columns against the expected 6, equals fails and opening aborts with both
        // descriptions in the message.
        final TableInfo _existingKisiKonumInfo = TableInfo.read(_db, "kisi_gelen_konum_bilgi");
        if (! _infoKisiKonumInfo.equals(_existingKisiKonumInfo)) {
          throw new IllegalStateException("Migration didn't properly handle kisi_gelen_konum_bilgi(com.elrelia.loc.locfly.veriler.gelen_konum_bilgileri_list).\n"
                  + " Expected:\n" + _infoKisiKonumInfo + "\n"
                  + " Found:\n" + _existingKisiKonumInfo);
        }
      }
    }, "00e0ab56aef401cc4602bbe27f6c3646", "093bceb3c4077f1293d3c640460bda56");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers hear only of writes to this table name, which must match the name used in the SQL
    // above.
    return new InvalidationTracker(this, "kisi_gelen_konum_bilgi");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread unless the configuration allows them, since the delete and
    // VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `kisi_gelen_konum_bilgi`");
      super.setTransactionSuccessful();
    } finally {
      // Placed in finally so a failed delete still ends the transaction and rolls back.
      super.endTransaction();
      // The full checkpoint moves write-ahead log content into the main file before VACUUM. The
      // cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while a caller's outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public IncomingLocationDao getGelenKonumDao() {
    // Fast path with no locking once the DAO exists.
    if (_kisiKonumInfoDao != null) {
      return _kisiKonumInfoDao;
    } else {
      // The second null check under the lock means two racing first calls still create only one
      // IncomingLocationDaoImpl.
      synchronized(this) {
        if(_kisiKonumInfoDao == null) {
          _kisiKonumInfoDao = new IncomingLocationDaoImpl(this);
        }
        return _kisiKonumInfoDao;
      }
    }
  }
}
