package com.elrelia.loc.locfly.dao;

import android.arch.b.b.b_2;
import android.arch.b.b.c;
import android.arch.b.b.f;
import android.arch.b.b.i;
import android.database.Cursor;

import com.elrelia.loc.locfly.model.LocationFix;

import java.util.ArrayList;
import java.util.List;

/**
 * Same mapping as the incoming table but against kisi_giden_konum_bilgi. Writes run between
 * __db.f() and __db.g(), and __db.h() is called only after a successful adapter call.
 */
public class OutgoingLocationDaoImpl implements OutgoingLocationDao {
  private final f __db;
  private final c __insertionAdapterOfLocationFix;
  private final b_2 __deletionAdapterOfLocationFix;
  public OutgoingLocationDaoImpl(f __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocationFix = new c<LocationFix>(__db) {
      @Override
      public String a() {
        // A uid of 0 is bound as NULL, so inserted rows never carry uid 0. OR ABORT makes a
        // constraint violation throw out of insertAll.
        return "INSERT OR ABORT INTO `kisi_giden_konum_bilgi`(`uid`,`kisi_konum`,`numara_konum`,`latitude_konum`,`longitude_konum`,`timeMills_konum`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void a(android.arch.b.a.f stmt, LocationFix value) {
        // Bind indices must stay in step with the column list above, from uid at 1 to
        // timeMills_konum at 6. Nulls use the index-only overload.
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
    this.__deletionAdapterOfLocationFix = new b_2<LocationFix>(__db) {
      @Override
      public String a() {
        // Rows are matched by uid alone, so a LocationFix with uid 0 matches no row inserted
        // through this class.
        return "DELETE FROM `kisi_giden_konum_bilgi` WHERE `uid` = ?";
      }

      @Override
      public void a(android.arch.b.a.f stmt, LocationFix value) {
        stmt.a(1, value.getUid());
      }
    };
  }

  @Override
  public void insertAll(List<LocationFix> locationPoints) {
    __db.f();
    // A failure on any list item skips h() for the batch, while g() always runs.
    try {
      __insertionAdapterOfLocationFix.a(locationPoints);
      __db.h();
    } finally {
      __db.g();
    }
  }

  @Override
  public void delete(LocationFix user) {
    __db.f();
    try {
      __deletionAdapterOfLocationFix.a(user);
      __db.h();
    } finally {
      __db.g();
    }
  }

  @Override
  public List<LocationFix> getAll() {
    // No ORDER BY, so row order is not guaranteed. An empty table yields an empty list.
    final String _sql = "SELECT * FROM kisi_giden_konum_bilgi";
    final i _statement = i.a(_sql, 0);
    final Cursor _cursor = __db.a(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfKisi = _cursor.getColumnIndexOrThrow("kisi_konum");
      final int _cursorIndexOfNumara = _cursor.getColumnIndexOrThrow("numara_konum");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude_konum");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude_konum");
      final int _cursorIndexOfTimeMills = _cursor.getColumnIndexOrThrow("timeMills_konum");
      final List<LocationFix> _result = new ArrayList<LocationFix>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocationFix _item;
        _item = new LocationFix();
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
        // The NULL check keeps a missing latitude, longitude or time as null instead of a numeric
        // value.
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
      // Cleanup runs whether or not the loop completes.
      _cursor.close();
      _statement.b();
    }
  }
}
