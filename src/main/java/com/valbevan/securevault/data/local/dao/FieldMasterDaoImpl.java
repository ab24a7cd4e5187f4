package com.valbevan.securevault.data.local.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.d_2;
import androidx.room.e_2;
import androidx.room.l;
import androidx.room.o;
import androidx.room.w.b_2;
import androidx.room.w.c_2;

import c.r.a.f_2;

import com.valbevan.securevault.data.local.entity.FieldMaster;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads and inserts rows of the field_master table. Every statement runs against the database
 * passed to the constructor.
 */
public final class FieldMasterDaoImpl implements GroupDao {
  private final l database;

  private final e_2<FieldMaster> insertionAdapterOfFieldMaster;

  public FieldMasterDaoImpl(l database) {
    this.database = database;
    this.insertionAdapterOfFieldMaster = new e_2<FieldMaster>(database) {
      @Override
      public String d() {
        // Columns and placeholders are bound in this order: id, field_type_id, title,
        // is_predefined. The binding below must follow the same order. nullif turns an id of 0
        // into NULL, so an entity without an id does not insert a literal 0 key. OR ABORT makes a
        // constraint conflict fail the statement.
        return "INSERT OR ABORT INTO `field_master` (`id`,`field_type_id`,`title`,`is_predefined`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void g(f_2 statement, FieldMaster value) {
        statement.J0(1, value.getId());
        statement.J0(2, value.getFieldTypeId());
        // A null title takes its own branch and is not bound as a string.
        if (value.getTitle() == null) {
          statement.b0(3);
        } else {
          statement.N(3, value.getTitle());
        }
        final int _tmp;
        // The flag is stored only as 1 or 0.
        _tmp = value.isPredefined() ? 1 : 0;
        statement.J0(4, _tmp);
      }
    };
    new d_2<FieldMaster>(database) {
      @Override
      public String d() {
        return "DELETE FROM `field_master` WHERE `id` = ?";
      }

      @Override
      public void g(f_2 statement, FieldMaster value) {
        statement.J0(1, value.getId());
      }
    };
    new d_2<FieldMaster>(database) {
      @Override
      public String d() {
        // Placeholder 5 is the WHERE key and gets the same id as the SET. This statement can
        // therefore only rewrite a row in place, never move it to another id.
        return "UPDATE OR ABORT `field_master` SET `id` = ?,`field_type_id` = ?,`title` = ?,`is_predefined` = ? WHERE `id` = ?";
      }

      @Override
      public void g(f_2 statement, FieldMaster value) {
        statement.J0(1, value.getId());
        statement.J0(2, value.getFieldTypeId());
        if (value.getTitle() == null) {
          statement.b0(3);
        } else {
          statement.N(3, value.getTitle());
        }
        final int _tmp;
        _tmp = value.isPredefined() ? 1 : 0;
        statement.J0(4, _tmp);
        statement.J0(5, value.getId());
      }
    };
  }

  @Override
  public List<Long> insertAll(List<FieldMaster> fields) {
    // The call after the insert is reached only if no entity threw. The call in finally runs on
    // every path, so new work belongs between them.
    this.database.b();
    this.database.c();
    try {
      List<Long> _result = this.insertionAdapterOfFieldMaster.k(fields);
      this.database.w();
      return _result;
    } finally {
      this.database.g();
    }
  }

  @Override
  public LiveData<List<FieldMaster>> getAll() {
    final o _statement = o.c("SELECT * FROM field_master", 0);
    return this.database.j().d(new String[]{"field_master"}, false, new Callable<List<FieldMaster>>() {
      @Override
      public List<FieldMaster> call() throws Exception {
        final Cursor _cursor = c_2.b(database, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop. This makes the result
          // independent of the column order SELECT * returns.
          final int _cursorIndexOfId = b_2.b(_cursor, "id");
          final int _cursorIndexOfFieldTypeId = b_2.b(_cursor, "field_type_id");
          final int _cursorIndexOfTitle = b_2.b(_cursor, "title");
          final int _cursorIndexOfIsPredefined = b_2.b(_cursor, "is_predefined");
          // The list is presized to the row count. An empty table gives an empty list, not null.
          final List<FieldMaster> _result = new ArrayList<FieldMaster>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FieldMaster _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpFieldTypeId;
            _tmpFieldTypeId = _cursor.getInt(_cursorIndexOfFieldTypeId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final boolean _tmpIsPredefined;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsPredefined);
            // Any nonzero value reads as true, not only 1.
            _tmpIsPredefined = _tmp != 0;
            _item = new FieldMaster(_tmpId,_tmpFieldTypeId,_tmpTitle,_tmpIsPredefined);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.f();
      }
    });
  }
}
