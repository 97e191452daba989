package com.elrelia.loc.locfly.dao;

import android.arch.b.b.b_2;
import android.arch.b.b.c;
import android.arch.b.b.f;
import android.arch.b.b.i;
import android.database.Cursor;

import com.elrelia.loc.locfly.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps ContactInfo to true_messsage_list. Writes sit between __db.f() and __db.g(), and __db.h()
 * runs only after the adapter call succeeds.
 */
public class TrueMessageDaoImpl implements TrueMessageDao {
  private final f __db;
  private final c __insertionAdapterOfContactInfo;
  private final b_2 __deletionAdapterOfContactInfo;
  private final b_2 __updateAdapterOfContactInfo;
  public TrueMessageDaoImpl(f __db) {
    this.__db = __db;
    this.__insertionAdapterOfContactInfo = new c<ContactInfo>(__db) {
      @Override
      public String a() {
        // A uid of 0 is bound as NULL, so no row written here holds uid 0. OR ABORT makes a
        // constraint violation throw.
        return "INSERT OR ABORT INTO `true_messsage_list`(`uid`,`name`,`number`,`message`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void a(android.arch.b.a.f stmt, ContactInfo value) {
        // Bind order matches the column list: uid 1, name 2, number 3, message 4. Null strings use
        // the index-only overload.
        stmt.a(1, value.getUid());
        if (value.getName() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getName());
        }
        if (value.getNumber() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getNumber());
        }
        if (value.getMessage() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getMessage());
        }
      }
    };
    this.__deletionAdapterOfContactInfo = new b_2<ContactInfo>(__db) {
      @Override
      public String a() {
        // Deletion matches on uid only, and the other fields are ignored.
        return "DELETE FROM `true_messsage_list` WHERE `uid` = ?";
      }

      @Override
      public void a(android.arch.b.a.f stmt, ContactInfo value) {
        stmt.a(1, value.getUid());
      }
    };
    this.__updateAdapterOfContactInfo = new b_2<ContactInfo>(__db) {
      @Override
      public String a() {
        // The same uid fills SET and WHERE, so the key never changes. An unknown uid updates
        // nothing.
        return "UPDATE OR ABORT `true_messsage_list` SET `uid` = ?,`name` = ?,`number` = ?,`message` = ? WHERE `uid` = ?";
      }

      @Override
      public void a(android.arch.b.a.f stmt, ContactInfo value) {
        stmt.a(1, value.getUid());
        if (value.getName() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getName());
        }
        if (value.getNumber() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getNumber());
        }
        if (value.getMessage() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getMessage());
        }
        // Index 5 is the WHERE uid. It must follow the four SET values.
        stmt.a(5, value.getUid());
      }
    };
  }

  @Override
  public void insertAll(List<ContactInfo> users) {
    __db.f();
    try {
      // If one item fails, h() is skipped for the batch, but g() still runs in finally.
      __insertionAdapterOfContactInfo.a(users);
      __db.h();
    } finally {
      __db.g();
    }
  }

  @Override
  public void insert(ContactInfo users) {
    __db.f();
    try {
      __insertionAdapterOfContactInfo.a(users);
      __db.h();
    } finally {
      __db.g();
    }
  }

  @Override
  public void delete(ContactInfo user) {
    __db.f();
    try {
      __deletionAdapterOfContactInfo.a(user);
      __db.h();
    } finally {
      __db.g();
    }
  }

  @Override
  public List<ContactInfo> getAll() {
    // No ORDER BY, so order is not guaranteed. An empty table returns an empty list.
    final String _sql = "SELECT * FROM true_messsage_list";
    final i _statement = i.a(_sql, 0);
    final Cursor _cursor = __db.a(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final List<ContactInfo> _result = new ArrayList<ContactInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactInfo _item;
        _item = new ContactInfo();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        _item.setNumber(_tmpNumber);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup happens even if reading a row throws.
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public void update(ContactInfo note) {
    __db.f();
    try {
      __updateAdapterOfContactInfo.a(note);
      __db.h();
    } finally {
      __db.g();
    }
  }
}
