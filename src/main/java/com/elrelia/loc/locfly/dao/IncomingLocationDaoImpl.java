package com.elrelia.loc.locfly.dao;

import android.arch.b.b.b_2;
import android.arch.b.b.c;
import android.arch.b.b.f;
import android.arch.b.b.i;
import android.database.Cursor;

import com.elrelia.loc.locfly.model.LocationPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps LocationPoint to kisi_gelen_konum_bilgi. Each write runs between __db.f() and __db.g(), and
 * __db.h() is reached only when the adapter call returns without throwing.
 */
public class IncomingLocationDaoImpl implements IncomingLocationDao {
  private final f __db;
  private final c __insertionAdapterOfLocationPoint;
  private final b_2 __deletionAdapterOfLocationPoint;
  public IncomingLocationDaoImpl(f __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocationPoint = new c<LocationPoint>(__db) {
      @Override
      public String a() {
        // nullif binds NULL for a uid of 0, so rows written here never hold uid 0. Under OR ABORT
        // a constraint violation stops the statement and the call throws.
        return "INSERT OR ABORT INTO `kisi_gelen_konum_bilgi`(`uid`,`kisi_konum`,`numara_konum`,`latitude_konum`,`longitude_konum`,`timeMills_konum`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void a(android.arch.b.a.f stmt, LocationPoint value) {
        // Placeholder indices follow the column list in a(): uid is 1, through to timeMills_konum
        // at 6. A null field goes through the index-only overload.
        stmt.a(1, value.getUid());
        if (value.getKisi() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getKisi());
        }
        if (value.getNumara() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getNumara());
        }
        if (value.getLatitude() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.a(5);
        } else {
          stmt.a(5, value.getLongitude());
        }
        if (value.getTimeMills() == null) {
          stmt.a(6);
        } else {
          stmt.a(6, value.getTimeMills());
        }
      }
    };
    this.__deletionAdapterOfLocationPoint = new b_2<LocationPoint>(__db) {
      @Override
      public String a() {
        // Only uid is matched, so the other fields of the passed object have no effect.
        return "DELETE FROM `kisi_gelen_konum_bilgi` WHERE `uid` = ?";
      }

      @Override
      public void a(android.arch.b.a.f stmt, LocationPoint value) {
        stmt.a(1, value.getUid());
      }
    };
  }

  @Override
  public void insertAll(List<LocationPoint> locationPoints) {
    __db.f();
    // If any item in the list fails, h() is skipped for the whole batch, but g() still runs in
    // finally.
    try {
      __insertionAdapterOfLocationPoint.a(locationPoints);
      __db.h();
    } finally {
      __db.g();
    }
  }

  @Override
  public void delete(LocationPoint user) {
    __db.f();
    try {
      __deletionAdapterOfLocationPoint.a(user);
      __db.h();
    } finally {
      __db.g();
    }
  }

  @Override
  public List<LocationPoint> getAll() {
    // Returns every row in no guaranteed order. An empty table gives an empty list.
    final String _sql = "SELECT * FROM kisi_gelen_konum_bilgi";
    final i _statement = i.a(_sql, 0);
    final Cursor _cursor = __db.a(_statement);
    try {
      // A missing column throws here, before any row is read.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfKisi = _cursor.getColumnIndexOrThrow("kisi_konum");
      final int _cursorIndexOfNumara = _cursor.getColumnIndexOrThrow("numara_konum");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude_konum");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude_konum");
      final int _cursorIndexOfTimeMills = _cursor.getColumnIndexOrThrow("timeMills_konum");
      final List<LocationPoint> _result = new ArrayList<LocationPoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocationPoint _item;
        _item = new LocationPoint();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpKisi;
        _tmpKisi = _cursor.getString(_cursorIndexOfKisi);
        _item.setKisi(_tmpKisi);
        final String _tmpNumara;
        _tmpNumara = _cursor.getString(_cursorIndexOfNumara);
        _item.setNumara(_tmpNumara);
        final Double _tmpLatitude;
        // Coordinates and time are checked for NULL first, so an absent value stays null rather
        // than reading as a number.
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
        if (_cursor.isNull(_cursorIndexOfTimeMills)) {
          _tmpTimeMills = null;
        } else {
          _tmpTimeMills = _cursor.getLong(_cursorIndexOfTimeMills);
        }
        _item.setTimeMills(_tmpTimeMills);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the statement are released even when mapping a row throws.
      _cursor.close();
      _statement.b();
    }
  }
}
