/*
 * Persists LocationPoint records in the kisi_gelen_konum_bilgi table and reads them back. The
 * constructor wraps the shared RoomDatabase in one insertion adapter and one deletion adapter;
 * insertAll and delete pass their argument to those adapters, whose bind() copies getters into
 * statement placeholders. getAll runs a plain SELECT and rebuilds each row through the setters.
 * Latitude, longitude and timestamp are boxed Double and Long values, so a missing value is
 * written as SQL NULL and read back as null rather than a number.
 */
package com.elrelia.loc.locfly.dao;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.elrelia.loc.locfly.model.LocationPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps LocationPoint to kisi_gelen_konum_bilgi. Each write runs between __db.beginTransaction() and __db.endTransaction(), and
 * __db.setTransactionSuccessful() is reached only when the adapter call returns without throwing.
 */
public class IncomingLocationDaoImpl implements IncomingLocationDao {
  private final RoomDatabase __db;
  /**
   * Created once in the constructor and reused; only insert and delete exist, matching the
   * interface, which has no update.
   */
  private final EntityInsertionAdapter __insertionAdapterOfLocationPoint;
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLocationPoint;
  public IncomingLocationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocationPoint = new EntityInsertionAdapter<LocationPoint>(__db) {
      @Override
      public String createQuery() {
        // A code of 0 goes through nullif(?, 0) and is stored as NULL in uid, while any other
        // code, such as 12, is stored as given. OR ABORT makes a constraint conflict throw out of
        // insert().
        return "INSERT OR ABORT INTO `kisi_gelen_konum_bilgi`(`uid`,`kisi_konum`,`numara_konum`,`latitude_konum`,`longitude_konum`,`timeMills_konum`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, LocationPoint value) {
        // Placeholder indices follow the column list in createQuery(): uid is 1, through to timeMills_konum
        // at 6. A null field goes through the index-only overload.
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
        // The boxed coordinate is tested before use because passing a null Double to bindDouble
        // would unbox it and throw a NullPointerException.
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
        // Same test for the Long timestamp, which is unboxed for bindLong only when present.
        if (value.getTimestamp() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getTimestamp());
        }
      }
    };
    this.__deletionAdapterOfLocationPoint = new EntityDeletionOrUpdateAdapter<LocationPoint>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `kisi_gelen_konum_bilgi` WHERE `uid` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, LocationPoint value) {
        // Deletion matches on uid alone; the location fields of the argument are not consulted,
        // and a code with no row deletes nothing.
        stmt.bindLong(1, value.getCode());
      }
    };
  }

  @Override
  public void insertAll(List<LocationPoint> locationPoints) {
    __db.beginTransaction();
    // If any item in the list fails, setTransactionSuccessful() is skipped for the whole batch, but endTransaction() still runs in
    // finally.
    try {
      __insertionAdapterOfLocationPoint.insert(locationPoints);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(LocationPoint user) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfLocationPoint.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LocationPoint> getAll() {
    final String _sql = "SELECT * FROM kisi_gelen_konum_bilgi";
    // No bind arguments, hence 0; release() in finally returns the statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indices are resolved by column name once, so the table's column order does not matter; a
      // missing name makes getColumnIndexOrThrow throw.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfKisi = _cursor.getColumnIndexOrThrow("kisi_konum");
      final int _cursorIndexOfNumara = _cursor.getColumnIndexOrThrow("numara_konum");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude_konum");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude_konum");
      final int _cursorIndexOfTimeMills = _cursor.getColumnIndexOrThrow("timeMills_konum");
      // Presized to the row count; an empty table returns an empty list.
      final List<LocationPoint> _result = new ArrayList<LocationPoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocationPoint _item;
        _item = new LocationPoint();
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
        // isNull is checked first so a NULL coordinate becomes a null Double instead of whatever
        // getDouble would report for it.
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
        // Same pattern for the timestamp: a NULL column gives a null Long, otherwise the getLong
        // value is boxed.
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
      // The cursor is closed and the statement released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
