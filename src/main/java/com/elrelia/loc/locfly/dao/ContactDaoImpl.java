/*
 * Stores PreferenceEntry records in the kisiler_list table and reads them back, using SQL written
 * out here. The constructor builds one insertion adapter and two delete/update adapters over the
 * shared RoomDatabase. Each write method hands its argument to one of them, and that adapter's
 * bind() fills the statement's numbered placeholders from the entity's getters. The two read
 * methods run the same SELECT and rebuild each row through the setters, differing only in whether
 * rows land in a List or an array. Booleans are written as 1 and 0 and read back from those
 * integers.
 */
package com.elrelia.loc.locfly.dao;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.elrelia.loc.locfly.model.PreferenceEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps PreferenceEntry to kisiler_list. Each write runs between __db.beginTransaction() and __db.endTransaction(). __db.setTransactionSuccessful()
 * follows the adapter call only when it did not throw.
 */
public class ContactDaoImpl implements ContactDao {
  private final RoomDatabase __db;
  /**
   * Built once in the constructor and reused by every call; each adapter pairs the SQL from its
   * createQuery() with a bind() that fills that SQL's placeholders.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPreferenceEntry;
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPreferenceEntry;
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPreferenceEntry;
  public ContactDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPreferenceEntry = new EntityInsertionAdapter<PreferenceEntry>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a code of 0 into NULL before it reaches uid, so getCode() = 0 stores
        // NULL while 7 stores 7. OR ABORT makes a constraint conflict throw out of insert().
        return "INSERT OR ABORT INTO `kisiler_list`(`uid`,`kisi`,`numara`,`mesaj`,`kontrol`,`smskontrol`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, PreferenceEntry value) {
        // Placeholder numbers follow the column list in createQuery(); each string field is tested
        // first so a null value becomes SQL NULL through bindNull.
        stmt.bindLong(1, value.getCode());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPhone());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessage());
        }
        final int _tmp;
        // enabled and codeSent are stored as integers, true as 1 and false as 0, matching the != 0
        // test applied when they are read back.
        _tmp = value.getEnabled() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getCodeSent() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
      }
    };
    this.__deletionAdapterOfPreferenceEntry = new EntityDeletionOrUpdateAdapter<PreferenceEntry>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `kisiler_list` WHERE `uid` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, PreferenceEntry value) {
        // Only uid is bound, so a delete removes the row whose uid equals getCode() and ignores
        // every other field; if no row matches, nothing is removed.
        stmt.bindLong(1, value.getCode());
      }
    };
    this.__updateAdapterOfPreferenceEntry = new EntityDeletionOrUpdateAdapter<PreferenceEntry>(__db) {
      @Override
      public String createQuery() {
        // The SET list rewrites every column of the row matched by WHERE uid = ?, uid itself
        // included.
        return "UPDATE OR ABORT `kisiler_list` SET `uid` = ?,`kisi` = ?,`numara` = ?,`mesaj` = ?,`kontrol` = ?,`smskontrol` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, PreferenceEntry value) {
        stmt.bindLong(1, value.getCode());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPhone());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessage());
        }
        final int _tmp;
        _tmp = value.getEnabled() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getCodeSent() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        // Placeholder 7 is the WHERE key and takes the same code as placeholder 1, so the matched
        // row keeps its uid: code 5 both selects row 5 and writes 5 back. A code with no row
        // updates nothing.
        stmt.bindLong(7, value.getCode());
      }
    };
  }

  @Override
  public void insertAll(List<PreferenceEntry> users) {
    __db.beginTransaction();
    try {
      // If any entry fails, setTransactionSuccessful() is not reached for the whole list. endTransaction() runs regardless.
      __insertionAdapterOfPreferenceEntry.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(PreferenceEntry users) {
    __db.beginTransaction();
    try {
      // Single-entry form of insertAll, using the same adapter inside its own transaction.
      __insertionAdapterOfPreferenceEntry.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(PreferenceEntry user) {
    __db.beginTransaction();
    try {
      // handle() runs the DELETE filled by the deletion adapter's bind(), keyed on getCode()
      // alone.
      __deletionAdapterOfPreferenceEntry.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PreferenceEntry> getAll() {
    final String _sql = "SELECT * FROM kisiler_list";
    // The query has no placeholders, so acquire() is told 0 arguments; the statement is handed
    // back with release() in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once before the loop; getColumnIndexOrThrow throws
      // if a named column is absent from the result.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfKisi = _cursor.getColumnIndexOrThrow("kisi");
      final int _cursorIndexOfNumara = _cursor.getColumnIndexOrThrow("numara");
      final int _cursorIndexOfMesaj = _cursor.getColumnIndexOrThrow("mesaj");
      final int _cursorIndexOfKontrol = _cursor.getColumnIndexOrThrow("kontrol");
      final int _cursorIndexOfSmsKontrol = _cursor.getColumnIndexOrThrow("smskontrol");
      // Capacity is the row count, so the list is sized before filling; an empty table yields an
      // empty list, not null.
      final List<PreferenceEntry> _result = new ArrayList<PreferenceEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PreferenceEntry _item;
        _item = new PreferenceEntry();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setCode(_tmpUid);
        final String _tmpKisi;
        _tmpKisi = _cursor.getString(_cursorIndexOfKisi);
        _item.setName(_tmpKisi);
        final String _tmpNumara;
        _tmpNumara = _cursor.getString(_cursorIndexOfNumara);
        _item.setPhone(_tmpNumara);
        final String _tmpMesaj;
        _tmpMesaj = _cursor.getString(_cursorIndexOfMesaj);
        _item.setMessage(_tmpMesaj);
        final boolean _tmpKontrol;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfKontrol);
        // Any nonzero stored value reads as true: 1 or 2 gives true, 0 gives false.
        _tmpKontrol = (_tmp != 0);
        _item.setEnabled(_tmpKontrol);
        final boolean _tmpSmsKontrol;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSmsKontrol);
        _tmpSmsKontrol = (_tmp_1 != 0);
        _item.setCodeSent(_tmpSmsKontrol);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and then the statement released whether mapping returns normally or
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PreferenceEntry[] getAllArray() {
    final String _sql = "SELECT * FROM kisiler_list";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfKisi = _cursor.getColumnIndexOrThrow("kisi");
      final int _cursorIndexOfNumara = _cursor.getColumnIndexOrThrow("numara");
      final int _cursorIndexOfMesaj = _cursor.getColumnIndexOrThrow("mesaj");
      final int _cursorIndexOfKontrol = _cursor.getColumnIndexOrThrow("kontrol");
      final int _cursorIndexOfSmsKontrol = _cursor.getColumnIndexOrThrow("smskontrol");
      // Length comes from getCount(), and _index fills slots 0 to count-1 in cursor order; an
      // empty table gives a zero-length array.
      final PreferenceEntry[] _result = new PreferenceEntry[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final PreferenceEntry _item;
        _item = new PreferenceEntry();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setCode(_tmpUid);
        final String _tmpKisi;
        _tmpKisi = _cursor.getString(_cursorIndexOfKisi);
        _item.setName(_tmpKisi);
        final String _tmpNumara;
        _tmpNumara = _cursor.getString(_cursorIndexOfNumara);
        _item.setPhone(_tmpNumara);
        final String _tmpMesaj;
        _tmpMesaj = _cursor.getString(_cursorIndexOfMesaj);
        _item.setMessage(_tmpMesaj);
        final boolean _tmpKontrol;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfKontrol);
        _tmpKontrol = (_tmp != 0);
        _item.setEnabled(_tmpKontrol);
        final boolean _tmpSmsKontrol;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSmsKontrol);
        _tmpSmsKontrol = (_tmp_1 != 0);
        _item.setCodeSent(_tmpSmsKontrol);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void update(PreferenceEntry user) {
    __db.beginTransaction();
    try {
      // Runs the UPDATE whose bind() fills all six columns plus the WHERE key from the same entry.
      __updateAdapterOfPreferenceEntry.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
