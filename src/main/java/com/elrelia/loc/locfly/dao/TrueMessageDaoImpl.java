/*
 * Persists ContactInfo records in the true_messsage_list table, whose four columns are uid, name,
 * number and message. The constructor builds an insertion adapter plus separate delete and update
 * adapters over the shared RoomDatabase. Every write method delegates to one of them, and each
 * adapter's bind() fills its statement from the entity's getters. getAll reads every row into a
 * new ContactInfo, putting the number column into setPhone. Each of the three text fields may be
 * null on write and is then bound as SQL NULL.
 */
package com.elrelia.loc.locfly.dao;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.elrelia.loc.locfly.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps ContactInfo to true_messsage_list. Writes sit between __db.beginTransaction() and __db.endTransaction(), and __db.setTransactionSuccessful()
 * runs only after the adapter call succeeds.
 */
public class TrueMessageDaoImpl implements TrueMessageDao {
  private final RoomDatabase __db;
  /**
   * Each adapter is created once and shared by every call to the matching write method.
   */
  private final EntityInsertionAdapter __insertionAdapterOfContactInfo;
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfContactInfo;
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfContactInfo;
  public TrueMessageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContactInfo = new EntityInsertionAdapter<ContactInfo>(__db) {
      @Override
      public String createQuery() {
        // Through nullif(?, 0) a code of 0 is stored as NULL in uid, while a code such as 3 is
        // stored as 3; OR ABORT turns a constraint conflict into a thrown error.
        return "INSERT OR ABORT INTO `true_messsage_list`(`uid`,`name`,`number`,`message`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, ContactInfo value) {
        // Placeholders 1 to 4 follow the column list; getPhone feeds the number column.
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
      }
    };
    this.__deletionAdapterOfContactInfo = new EntityDeletionOrUpdateAdapter<ContactInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `true_messsage_list` WHERE `uid` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, ContactInfo value) {
        // Deletion is by uid only, so name, phone and message of the argument are ignored; an
        // unknown code deletes nothing.
        stmt.bindLong(1, value.getCode());
      }
    };
    this.__updateAdapterOfContactInfo = new EntityDeletionOrUpdateAdapter<ContactInfo>(__db) {
      @Override
      public String createQuery() {
        // Sets all four columns on the row whose uid matches, uid included.
        return "UPDATE OR ABORT `true_messsage_list` SET `uid` = ?,`name` = ?,`number` = ?,`message` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, ContactInfo value) {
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
        // Placeholder 5 is the WHERE key and repeats the code bound at 1, so the row keeps its
        // uid: code 9 selects row 9 and writes 9 back. With no row 9, nothing changes.
        stmt.bindLong(5, value.getCode());
      }
    };
  }

  @Override
  public void insertAll(List<ContactInfo> users) {
    __db.beginTransaction();
    try {
      // If one item fails, setTransactionSuccessful() is skipped for the batch, but endTransaction() still runs in finally.
      __insertionAdapterOfContactInfo.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(ContactInfo users) {
    __db.beginTransaction();
    try {
      // Single-entry counterpart of insertAll, using the same adapter.
      __insertionAdapterOfContactInfo.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(ContactInfo user) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfContactInfo.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ContactInfo> getAll() {
    final String _sql = "SELECT * FROM true_messsage_list";
    // The SELECT has no parameters, so acquire() gets 0; the statement is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are found by name once; getColumnIndexOrThrow throws if a name is missing
      // from the result.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      // Presized to the row count; an empty table gives an empty list.
      final List<ContactInfo> _result = new ArrayList<ContactInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactInfo _item;
        _item = new ContactInfo();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setCode(_tmpUid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        _item.setPhone(_tmpNumber);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor close and statement release run on both a normal return and an exception.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void update(ContactInfo note) {
    __db.beginTransaction();
    try {
      // Runs the UPDATE filled by the update adapter, which writes every field and keys on
      // getCode().
      __updateAdapterOfContactInfo.handle(note);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
