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

import com.valbevan.securevault.data.local.entity.FieldType;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads and inserts rows of the field_type table.
 */
public final class FieldTypeDaoImpl implements FileDao {
  private final l database;

  private final e_2<FieldType> insertionAdapterOfFieldType;

  public FieldTypeDaoImpl(l database) {
    this.database = database;
    this.insertionAdapterOfFieldType = new e_2<FieldType>(database) {
      @Override
      public String d() {
        // Placeholders bind id, then name. nullif turns an id of 0 into NULL, so a new entity with
        // id 0 does not insert a literal 0 key.
        return "INSERT OR ABORT INTO `field_type` (`id`,`name`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void g(f_2 statement, FieldType value) {
        statement.J0(1, value.getId());
        if (value.getName() == null) {
          statement.b0(2);
        } else {
          statement.N(2, value.getName());
        }
      }
    };
    new d_2<FieldType>(database) {
      @Override
      public String d() {
        return "DELETE FROM `field_type` WHERE `id` = ?";
      }

      @Override
      public void g(f_2 statement, FieldType value) {
        statement.J0(1, value.getId());
      }
    };
    new d_2<FieldType>(database) {
      @Override
      public String d() {
        // There are three placeholders: id and name for SET, then id again for WHERE. The id of
        // the row cannot change through this statement.
        return "UPDATE OR ABORT `field_type` SET `id` = ?,`name` = ? WHERE `id` = ?";
      }

      @Override
      public void g(f_2 statement, FieldType value) {
        statement.J0(1, value.getId());
        if (value.getName() == null) {
          statement.b0(2);
        } else {
          statement.N(2, value.getName());
        }
        statement.J0(3, value.getId());
      }
    };
  }

  @Override
  public List<Long> insertAll(List<FieldType> fields) {
    // The line after the insert is reached only if every entity went in without throwing. The
    // finally call runs either way.
    this.database.b();
    this.database.c();
    try {
      List<Long> _result = this.insertionAdapterOfFieldType.k(fields);
      this.database.w();
      return _result;
    } finally {
      this.database.g();
    }
  }

  @Override
  public LiveData<FieldType> getById(int id) {
    final o _statement = o.c("SELECT * FROM field_type WHERE id == ?", 1);
    int _argIndex = 1;
    _statement.J0(_argIndex, id);
    return this.database.j().d(new String[]{"field_type"}, false, new Callable<FieldType>() {
      @Override
      public FieldType call() throws Exception {
        final Cursor _cursor = c_2.b(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = b_2.b(_cursor, "id");
          final int _cursorIndexOfName = b_2.b(_cursor, "name");
          final FieldType _result;
          // Only the first row is read. With no match the result is null, so observers get null
          // rather than an empty object.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result = new FieldType(_tmpId,_tmpName);
          } else {
            _result = null;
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
