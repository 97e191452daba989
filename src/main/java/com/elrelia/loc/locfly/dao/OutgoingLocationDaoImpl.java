/*
 * Persists LocationFix records in the kisi_giden_konum_bilgi table using SQL written out here. One
 * insertion adapter and one deletion adapter are built in the constructor over the shared
 * RoomDatabase, and insertAll and delete delegate to them; each adapter's bind() reads the
 * entity's getters into numbered placeholders. getAll selects every row and rebuilds one
 * LocationFix per row through its setters. Coordinates and timestamp are nullable on both paths,
 * with null written as SQL NULL and NULL read back as null.
 */
package com.elrelia.loc.locfly.dao;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.elrelia.loc.locfly.model.LocationFix;

import java.util.ArrayList;
import java.util.List;

/**
 * Same mapping as the incoming table but against kisi_giden_konum_bilgi. Writes run between
 * __db.beginTransaction() and __db.endTransaction(), and __db.setTransactionSuccessful() is called only after a successful adapter call.
 */
public class OutgoingLocationDaoImpl implements OutgoingLocationDao {
  private final RoomDatabase __db;
  /**
   * Both adapters live as long as this object; there is no update adapter, as the interface offers
   * no update.
   */
  private final EntityInsertionAdapter __insertionAdapterOfLocationFix;
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLocationFix;
  public OutgoingLocationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocationFix = new EntityInsertionAdapter<LocationFix>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends a code of 0 to uid as NULL and any nonzero code unchanged; OR ABORT
        // makes a conflicting row throw from insert().
        return "INSERT OR ABORT INTO `kisi_giden_konum_bilgi`(`uid`,`kisi_konum`,`numara_konum`,`latitude_konum`,`longitude_konum`,`timeMills_konum`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, LocationFix value) {
        // Indices 1 to 6 follow the column list above; each nullable field is tested before
        // binding so null maps to bindNull.
        stmt.bindLong(1, value.getCode());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getNumara() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNumara());
        }
        // Latitude and longitude are Double objects; testing for null before bindDouble avoids a
        // NullPointerException from unboxing.
        if (value.getLatitude() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getLongitude());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getTimestamp());
        }
      }
    };
    this.__deletionAdapterOfLocationFix = new EntityDeletionOrUpdateAdapter<LocationFix>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `kisi_giden_konum_bilgi` WHERE `uid` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, LocationFix value) {
        // Only the code is bound, so the row removed is chosen by uid and no other field of the
        // argument matters.
        stmt.bindLong(1, value.getCode());
      }
    };
  }

  @Override
  public void insertAll(List<LocationFix> locationPoints) {
    __db.beginTransaction();
    // A failure on any list item skips setTransactionSuccessful() for the batch, while endTransaction() always runs.
    try {
      __insertionAdapterOfLocationFix.insert(locationPoints);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(LocationFix user) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfLocationFix.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LocationFix> getAll() {
    final String _sql = "SELECT * FROM kisi_giden_konum_bilgi";
    // Zero placeholders in the SELECT, so acquire() gets 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Name-based lookups run once before the loop and throw if a column is not in the result.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfKisi = _cursor.getColumnIndexOrThrow("kisi_konum");
      final int _cursorIndexOfNumara = _cursor.getColumnIndexOrThrow("numara_konum");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude_konum");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude_konum");
      final int _cursorIndexOfTimeMills = _cursor.getColumnIndexOrThrow("timeMills_konum");
      // Sized to the row count; no rows gives an empty list.
      final List<LocationFix> _result = new ArrayList<LocationFix>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocationFix _item;
        _item = new LocationFix();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setCode(_tmpUid);
        final String _tmpKisi;
        _tmpKisi = _cursor.getString(_cursorIndexOfKisi);
        _item.setTitle(_tmpKisi);
        final String _tmpNumara;
        _tmpNumara = _cursor.getString(_cursorIndexOfNumara);
        _item.setNumara(_tmpNumara);
        final Double _tmpLatitude;
        // A NULL column yields null rather than a number, keeping a stored NULL distinct from 0.0.
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        _item.setLatitude(_tmpLatitude);
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        _item.setLongitude(_tmpLongitude);
        final Long _tmpTimeMills;
        // Timestamps follow the same rule, with the getLong value boxed into a Long only for
        // non-NULL columns.
        if (_cursor.isNull(_cursorIndexOfTimeMills)) {
          _tmpTimeMills = null;
        } else {
          _tmpTimeMills = _cursor.getLong(_cursorIndexOfTimeMills);
        }
        _item.setTimestamp(_tmpTimeMills);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup sits in finally so the cursor closes and the statement is released on every exit.
      _cursor.close();
      _statement.release();
    }
  }
}
