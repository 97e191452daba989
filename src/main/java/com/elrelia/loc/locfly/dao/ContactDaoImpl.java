package com.elrelia.loc.locfly.dao;

import android.arch.b.b.b_2;
import android.arch.b.b.c;
import android.arch.b.b.f;
import android.arch.b.b.i;
import android.database.Cursor;

import com.elrelia.loc.locfly.model.PreferenceEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps PreferenceEntry to kisiler_list. Each write runs between __db.f() and __db.g(). __db.h()
 * follows the adapter call only when it did not throw.
 */
public class ContactDaoImpl implements ContactDao {
  private final f __db;
  private final c __insertionAdapterOfPreferenceEntry;
  private final b_2 __deletionAdapterOfPreferenceEntry;
  private final b_2 __updateAdapterOfPreferenceEntry;
  public ContactDaoImpl(f __db) {
    this.__db = __db;
    this.__insertionAdapterOfPreferenceEntry = new c<PreferenceEntry>(__db) {
      @Override
      public String a() {
        // nullif turns a uid of 0 into NULL, so a new entry left at the default uid is inserted
        // without that key. Under OR ABORT a constraint violation throws.
        return "INSERT OR ABORT INTO `kisiler_list`(`uid`,`kisi`,`numara`,`mesaj`,`kontrol`,`smskontrol`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void a(android.arch.b.a.f stmt, PreferenceEntry value) {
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
        if (value.getMesaj() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getMesaj());
        }
        // kontrol and smskontrol are stored as 1 for true and 0 for false.
        final int _tmp;
        _tmp = value.isKontrol() ? 1 : 0;
        stmt.a(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSmsKontrol() ? 1 : 0;
        stmt.a(6, _tmp_1);
      }
    };
    this.__deletionAdapterOfPreferenceEntry = new b_2<PreferenceEntry>(__db) {
      @Override
      public String a() {
        // Only uid is used, so an entry with uid 0 removes no row inserted here.
        return "DELETE FROM `kisiler_list` WHERE `uid` = ?";
      }

      @Override
      public void a(android.arch.b.a.f stmt, PreferenceEntry value) {
        stmt.a(1, value.getUid());
      }
    };
    this.__updateAdapterOfPreferenceEntry = new b_2<PreferenceEntry>(__db) {
      @Override
      public String a() {
        // uid is bound both in SET and in WHERE from the same getter, so this update can never
        // change a row's uid. If no row has that uid, nothing changes.
        return "UPDATE OR ABORT `kisiler_list` SET `uid` = ?,`kisi` = ?,`numara` = ?,`mesaj` = ?,`kontrol` = ?,`smskontrol` = ? WHERE `uid` = ?";
      }

      @Override
      public void a(android.arch.b.a.f stmt, PreferenceEntry value) {
        // Indices 1 to 6 follow the SET list, and index 7 is the WHERE uid.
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
        if (value.getMesaj() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getMesaj());
        }
        final int _tmp;
        _tmp = value.isKontrol() ? 1 : 0;
        stmt.a(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSmsKontrol() ? 1 : 0;
        stmt.a(6, _tmp_1);
        stmt.a(7, value.getUid());
      }
    };
  }

  @Override
  public void insertAll(List<PreferenceEntry> users) {
    __db.f();
    try {
      // If any entry fails, h() is not reached for the whole list. g() runs regardless.
      __insertionAdapterOfPreferenceEntry.a(users);
      __db.h();
    } finally {
      __db.g();
    }
  }

  @Override
  public void insert(PreferenceEntry users) {
    __db.f();
    try {
      __insertionAdapterOfPreferenceEntry.a(users);
      __db.h();
    } finally {
      __db.g();
    }
  }

  @Override
  public void delete(PreferenceEntry user) {
    __db.f();
    try {
      __deletionAdapterOfPreferenceEntry.a(user);
      __db.h();
    } finally {
      __db.g();
    }
  }

  @Override
  public List<PreferenceEntry> getAll() {
    // Returns all rows in no guaranteed order. An empty table gives an empty list.
    final String _sql = "SELECT * FROM kisiler_list";
    final i _statement = i.a(_sql, 0);
    final Cursor _cursor = __db.a(_statement);
    try {
      // getColumnIndexOrThrow fails here if a column is renamed, before any row is mapped.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfKisi = _cursor.getColumnIndexOrThrow("kisi");
      final int _cursorIndexOfNumara = _cursor.getColumnIndexOrThrow("numara");
      final int _cursorIndexOfMesaj = _cursor.getColumnIndexOrThrow("mesaj");
      final int _cursorIndexOfKontrol = _cursor.getColumnIndexOrThrow("kontrol");
      final int _cursorIndexOfSmsKontrol = _cursor.getColumnIndexOrThrow("smskontrol");
      final List<PreferenceEntry> _result = new ArrayList<PreferenceEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PreferenceEntry _item;
        _item = new PreferenceEntry();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpKisi;
        _tmpKisi = _cursor.getString(_cursorIndexOfKisi);
        _item.setKisi(_tmpKisi);
        final String _tmpNumara;
        _tmpNumara = _cursor.getString(_cursorIndexOfNumara);
        _item.setNumara(_tmpNumara);
        final String _tmpMesaj;
        _tmpMesaj = _cursor.getString(_cursorIndexOfMesaj);
        _item.setMesaj(_tmpMesaj);
        final boolean _tmpKontrol;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfKontrol);
        // Any nonzero stored value reads as true. For example, 2 becomes true and only 0 becomes
        // false.
        _tmpKontrol = (_tmp != 0);
        _item.setKontrol(_tmpKontrol);
        final boolean _tmpSmsKontrol;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSmsKontrol);
        _tmpSmsKontrol = (_tmp_1 != 0);
        _item.setSmsKontrol(_tmpSmsKontrol);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  /**
   * Same mapping as getAll, but it fills an array sized from the cursor count.
   */
  @Override
  public PreferenceEntry[] getAllArray() {
    final String _sql = "SELECT * FROM kisiler_list";
    final i _statement = i.a(_sql, 0);
    final Cursor _cursor = __db.a(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfKisi = _cursor.getColumnIndexOrThrow("kisi");
      final int _cursorIndexOfNumara = _cursor.getColumnIndexOrThrow("numara");
      final int _cursorIndexOfMesaj = _cursor.getColumnIndexOrThrow("mesaj");
      final int _cursorIndexOfKontrol = _cursor.getColumnIndexOrThrow("kontrol");
      final int _cursorIndexOfSmsKontrol = _cursor.getColumnIndexOrThrow("smskontrol");
      // The array length comes from getCount, and _index advances once per row. For example, 3
      // rows fill slots 0 to 2.
      final PreferenceEntry[] _result = new PreferenceEntry[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final PreferenceEntry _item;
        _item = new PreferenceEntry();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpKisi;
        _tmpKisi = _cursor.getString(_cursorIndexOfKisi);
        _item.setKisi(_tmpKisi);
        final String _tmpNumara;
        _tmpNumara = _cursor.getString(_cursorIndexOfNumara);
        _item.setNumara(_tmpNumara);
        final String _tmpMesaj;
        _tmpMesaj = _cursor.getString(_cursorIndexOfMesaj);
        _item.setMesaj(_tmpMesaj);
        final boolean _tmpKontrol;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfKontrol);
        _tmpKontrol = (_tmp != 0);
        _item.setKontrol(_tmpKontrol);
        final boolean _tmpSmsKontrol;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSmsKontrol);
        _tmpSmsKontrol = (_tmp_1 != 0);
        _item.setSmsKontrol(_tmpSmsKontrol);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      // The cursor and the statement are released on every exit path.
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public void update(PreferenceEntry user) {
    // The entry is matched by its current uid. Other columns are overwritten, with null strings
    // stored as NULL.
    __db.f();
    try {
      __updateAdapterOfPreferenceEntry.a(user);
      __db.h();
    } finally {
      __db.g();
    }
  }
}
