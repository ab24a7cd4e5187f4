/*
 * Maps Field objects to and from SQL through a Room database. Each write runs in one transaction
 * and returns the new ids or the rows it touched. Whole-object writes use adapters built once in
 * the constructor, and removing all fields of a secret uses a shared compiled statement. Both
 * LiveData reads funnel into getWhere, which binds a single id into the query it is given and
 * re-runs it whenever the field table changes. The count read instead blocks and returns at once.
 */
package com.valbevan.securevault.data.local.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.valbevan.securevault.data.local.entity.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads and writes rows of the field table.
 */
public final class FieldDaoImpl implements FieldDao {
  private final RoomDatabase database;

  /**
   * Its bind fills the six INSERT placeholders in column order.
   */
  private final EntityInsertionAdapter<Field> insertionAdapterOfField;

  private final EntityDeletionOrUpdateAdapter<Field> deletionAdapterOfField;

  /**
   * Rewrites every column of the row matching the Field's id.
   */
  private final EntityDeletionOrUpdateAdapter<Field> updateAdapterOfField;

  private final SharedSQLiteStatement preparedStmtOfDeleteBySecretId;

  public FieldDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapterOfField = new EntityInsertionAdapter<Field>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) lets an id of 0 be assigned by SQLite. OR ABORT makes a duplicate id throw
        // instead of replacing the row.
        return "INSERT OR ABORT INTO `field` (`id`,`secret_id`,`group_id`,`title`,`value`,`field_type`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Field value) {
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getSecretId());
        // group_id is bound as a plain long with no null case, unlike the three text columns that
        // follow.
        statement.bindLong(3, value.getGroupId());
        if (value.getTitle() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getTitle());
        }
        if (value.getValue() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getValue());
        }
        if (value.getFieldType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getFieldType());
        }
      }
    };
    this.deletionAdapterOfField = new EntityDeletionOrUpdateAdapter<Field>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `field` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Field value) {
        statement.bindLong(1, value.getId());
      }
    };
    this.updateAdapterOfField = new EntityDeletionOrUpdateAdapter<Field>(database) {
      @Override
      public String createQuery() {
        // id is set to itself, since the WHERE clause matches the same id, so an update never
        // changes a row's key.
        return "UPDATE OR ABORT `field` SET `id` = ?,`secret_id` = ?,`group_id` = ?,`title` = ?,`value` = ?,`field_type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Field value) {
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getSecretId());
        statement.bindLong(3, value.getGroupId());
        if (value.getTitle() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getTitle());
        }
        if (value.getValue() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getValue());
        }
        if (value.getFieldType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getFieldType());
        }
        // The seventh placeholder repeats the id to pick the row being rewritten.
        statement.bindLong(7, value.getId());
      }
    };
    this.preparedStmtOfDeleteBySecretId = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM field WHERE secret_id = ?";
      }
    };
  }

  @Override
  public long insert(Field field) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Returns the row id SQLite reports for the new row. A clashing id makes OR ABORT throw, and
      // the transaction rolls back.
      long _result = this.insertionAdapterOfField.insertAndReturnId(field);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(List<Field> fields) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // One id per field in list order; any failure rolls back every row of the batch.
      List<Long> _result = this.insertionAdapterOfField.insertAndReturnIdsList(fields);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public int update(Field field) {
    int _total = 0;
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // 1 when a field with this id exists, 0 otherwise.
      _total +=this.updateAdapterOfField.handle(field);
      this.database.setTransactionSuccessful();
      return _total;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public int delete(Field field) {
    int _total = 0;
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Only the id decides the row; returns 1 if it was removed, 0 if it was already gone.
      _total +=this.deletionAdapterOfField.handle(field);
      this.database.setTransactionSuccessful();
      return _total;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public int deleteBySecretId(int secretId) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.preparedStmtOfDeleteBySecretId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, secretId);
    try {
      this.database.beginTransaction();
      try {
        // Rows removed for this secret, 0 when it had no fields.
        final int _result = _stmt.executeUpdateDelete();
        this.database.setTransactionSuccessful();
        return _result;
      } finally {
        this.database.endTransaction();
      }
    } finally {
      this.preparedStmtOfDeleteBySecretId.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Field>> getByGroupId(int groupId) {
    // The query must keep exactly one placeholder, because getWhere binds one argument.
    return getWhere("SELECT * FROM field WHERE group_id = ?", groupId);
  }

  @Override
  public LiveData<List<Field>> getBySecretId(int secretId) {
    return getWhere("SELECT * FROM field WHERE secret_id = ?", secretId);
  }

  @Override
  public int countBySecretId(int secretId) {
    // Blocks the calling thread and frees its statement right away, unlike the LiveData reads.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM field WHERE secret_id = ?", 1);
    _statement.bindLong(1, secretId);
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Each call builds its own statement and LiveData. The statement is released only by the
   * callable's finalize, so it lives as long as the LiveData.
   */
  private LiveData<List<Field>> getWhere(String sql, int id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Only the field table is watched; group_id and secret_id filters re-run alike on any field
    // write.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"field"}, false, new Callable<List<Field>>() {
      @Override
      public List<Field> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSecretId = CursorUtil.getColumnIndexOrThrow(_cursor, "secret_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final int _cursorIndexOfFieldType = CursorUtil.getColumnIndexOrThrow(_cursor, "field_type");
          final List<Field> _result = new ArrayList<Field>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Field _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpSecretId;
            _tmpSecretId = _cursor.getInt(_cursorIndexOfSecretId);
            final int _tmpGroupId;
            _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpValue;
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
            final String _tmpFieldType;
            _tmpFieldType = _cursor.getString(_cursorIndexOfFieldType);
            // Every column goes through the constructor, in the order id, secretId, groupId,
            // title, value, fieldType.
            _item = new Field(_tmpId,_tmpSecretId,_tmpGroupId,_tmpTitle,_tmpValue,_tmpFieldType);
            _result.add(_item);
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
