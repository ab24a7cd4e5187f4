/*
 * Stores and reads FieldType rows in the field_type table through Room. insertAll writes a list in
 * one transaction using a prepared INSERT whose id placeholder maps 0 to NULL. getById returns
 * LiveData holding the row with a given id, or null when there is none, and re-queries whenever
 * the table changes.
 */
package com.valbevan.securevault.data.local.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.valbevan.securevault.data.local.entity.FieldType;

import java.util.List;
import java.util.concurrent.Callable;

public final class FieldTypeDaoImpl implements FileDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<FieldType> insertionAdapterOfFieldType;

  public FieldTypeDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapterOfFieldType = new EntityInsertionAdapter<FieldType>(database) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL through nullif so the database assigns the key; any other id is
        // written as given.
        return "INSERT OR ABORT INTO `field_type` (`id`,`name`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FieldType value) {
        statement.bindLong(1, value.getId());
        // A null name is stored as SQL NULL.
        if (value.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getName());
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<FieldType>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `field_type` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FieldType value) {
        statement.bindLong(1, value.getId());
      }
    };
    new EntityDeletionOrUpdateAdapter<FieldType>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `field_type` SET `id` = ?,`name` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FieldType value) {
        statement.bindLong(1, value.getId());
        if (value.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getName());
        }
        statement.bindLong(3, value.getId());
      }
    };
  }

  @Override
  public List<Long> insertAll(List<FieldType> fieldTypes) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The returned ids follow the order of the input list.
      List<Long> _result = this.insertionAdapterOfFieldType.insertAndReturnIdsList(fieldTypes);
      // Committed only after the whole list is inserted; a failure on any row rolls back every row
      // of the call.
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public LiveData<FieldType> getById(int id) {
    // The id is bound once here, so the LiveData keeps following that same id on every re-query; a
    // different id needs a new call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM field_type WHERE id == ?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Any write to field_type, not only to this row, triggers a re-run of the callable.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"field_type"}, false, new Callable<FieldType>() {
      @Override
      public FieldType call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final FieldType _result;
          // Only the first row is read. With no match the LiveData emits null, so observers must
          // accept null.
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
        _statement.release();
      }
    });
  }
}
