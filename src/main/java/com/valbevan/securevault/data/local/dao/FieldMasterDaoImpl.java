/*
 * Maps FieldMaster objects to rows of the field_master table for Room. A prepared INSERT adapter
 * binds each object's fields in column order, and insertAll writes a whole list inside one
 * transaction. getAll returns LiveData that re-runs a SELECT of the whole table each time the
 * table is invalidated. Both paths share the one RoomDatabase given to the constructor, and they
 * agree on storing is_predefined as 1 or 0.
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

import com.valbevan.securevault.data.local.entity.FieldMaster;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class FieldMasterDaoImpl implements GroupDao {
  /**
   * Used both for the insert transaction and by the LiveData callable each time it re-queries.
   */
  private final RoomDatabase database;

  private final EntityInsertionAdapter<FieldMaster> insertionAdapterOfFieldMaster;

  public FieldMasterDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapterOfFieldMaster = new EntityInsertionAdapter<FieldMaster>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so the database generates the key: an object
        // with id 0 gets a new id, while id 5 is written as 5. OR ABORT makes a constraint
        // conflict fail the statement with an exception.
        return "INSERT OR ABORT INTO `field_master` (`id`,`field_type_id`,`title`,`is_predefined`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FieldMaster value) {
        // Placeholder indexes start at 1 and follow the column list, so id, type id, title and
        // flag go to 1 to 4.
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getFieldTypeId());
        // A null title is bound as SQL NULL instead of being passed to bindString.
        if (value.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getTitle());
        }
        final int _tmp;
        // The flag is stored as 1 for true and 0 for false; getAll reads any nonzero value back as
        // true.
        _tmp = value.isPredefined() ? 1 : 0;
        statement.bindLong(4, _tmp);
      }
    };
    new EntityDeletionOrUpdateAdapter<FieldMaster>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `field_master` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FieldMaster value) {
        statement.bindLong(1, value.getId());
      }
    };
    new EntityDeletionOrUpdateAdapter<FieldMaster>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `field_master` SET `id` = ?,`field_type_id` = ?,`title` = ?,`is_predefined` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FieldMaster value) {
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getFieldTypeId());
        if (value.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getTitle());
        }
        final int _tmp;
        _tmp = value.isPredefined() ? 1 : 0;
        statement.bindLong(4, _tmp);
        statement.bindLong(5, value.getId());
      }
    };
  }

  @Override
  public List<Long> insertAll(List<FieldMaster> fieldMasters) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Ids come back in the same order as the input list.
      List<Long> _result = this.insertionAdapterOfFieldMaster.insertAndReturnIdsList(fieldMasters);
      // Marked successful only after every row is inserted. If one insert throws, endTransaction
      // in the finally block rolls back the rows already written, so the list is stored whole or
      // not at all.
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public LiveData<List<FieldMaster>> getAll() {
    // One statement with no arguments is acquired here and reused on every re-run of the callable
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM field_master", 0);
    // The LiveData watches field_master and, with false, runs the query without an enclosing
    // transaction. The callable runs again whenever that table changes while the LiveData is
    // observed.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"field_master"}, false, new Callable<List<FieldMaster>>() {
      @Override
      public List<FieldMaster> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are looked up by name on each run, and a missing column throws
          // instead of reading the wrong one.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFieldTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "field_type_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfIsPredefined = CursorUtil.getColumnIndexOrThrow(_cursor, "is_predefined");
          // An empty table gives an empty list, never null.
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
        _statement.release();
      }
    });
  }
}
