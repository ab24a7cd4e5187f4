/*
 * Reads and writes Secret rows in the secret table through Room. Three prepared adapters bind a
 * Secret's fields for insert, delete by id and update by id, and each write method wraps one
 * adapter call in its own transaction. The query methods return LiveData whose callable re-runs a
 * SELECT whenever the secret table is invalidated and rebuilds Secret objects from the cursor,
 * setting the two dates after construction. One DateConverter is shared by the binding and reading
 * code, so dates are written as nullable long timestamps and turned back through the same
 * converter on read.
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

import com.valbevan.securevault.data.local.converter.DateConverter;
import com.valbevan.securevault.data.local.entity.Secret;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every method goes through the database passed in; the adapters are built once in the constructor
 * and reused for each call.
 */
public final class SecretDaoImpl implements SecretDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Secret> insertionAdapterOfSecret;

  /**
   * Shared by all bind methods and all read callables. A null timestamp from it is stored as SQL
   * NULL, and a NULL column is handed to it as null.
   */
  private final DateConverter dateConverter = new DateConverter();

  /**
   * Deletes match on id alone, so only the id of the given Secret matters.
   */
  private final EntityDeletionOrUpdateAdapter<Secret> deletionAdapterOfSecret;

  /**
   * Updates overwrite every column of the row whose id equals the Secret's id.
   */
  private final EntityDeletionOrUpdateAdapter<Secret> updateAdapterOfSecret;

  public SecretDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapterOfSecret = new EntityInsertionAdapter<Secret>(database) {
      @Override
      public String createQuery() {
        // The two date columns come first, so the id is placeholder 3 and nullif(?, 0) sits there:
        // a Secret with id 0 gets a generated key, and any other id is written as given. OR ABORT
        // turns a constraint conflict into an exception.
        return "INSERT OR ABORT INTO `secret` (`created_at`,`modified_at`,`id`,`category_id`,`title`,`primary_field_id`,`primary_field_value`,`is_fav`,`fav_display_order`) VALUES (?,?,nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Secret value) {
        final Long _tmp;
        // The converter's result is checked before binding, so a date it maps to null is written
        // as SQL NULL.
        _tmp = dateConverter.toTimestamp(value.getCreatedAt());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = dateConverter.toTimestamp(value.getModifiedAt());
        if (_tmp_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp_1);
        }
        // Id, category and primary field id come from primitive ints and are always bound as
        // numbers, never NULL.
        statement.bindLong(3, value.getId());
        statement.bindLong(4, value.getCategoryId());
        // Title and primary value may be null and are then stored as SQL NULL.
        if (value.getTitle() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getTitle());
        }
        statement.bindLong(6, value.getPrimaryFieldId());
        if (value.getPrimaryFieldValue() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getPrimaryFieldValue());
        }
        final int _tmp_2;
        // Favourite is stored as 1 or 0. getFavorites matches is_fav == 1, so true must be written
        // as exactly 1.
        _tmp_2 = value.isFav() ? 1 : 0;
        statement.bindLong(8, _tmp_2);
        statement.bindLong(9, value.getFavDisplayOrder());
      }
    };
    this.deletionAdapterOfSecret = new EntityDeletionOrUpdateAdapter<Secret>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `secret` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Secret value) {
        statement.bindLong(1, value.getId());
      }
    };
    this.updateAdapterOfSecret = new EntityDeletionOrUpdateAdapter<Secret>(database) {
      @Override
      public String createQuery() {
        // The id appears both in SET and in WHERE, and both get the Secret's own id, so the row
        // keeps its key. For a Secret with id 7, placeholders 3 and 10 are both 7.
        return "UPDATE OR ABORT `secret` SET `created_at` = ?,`modified_at` = ?,`id` = ?,`category_id` = ?,`title` = ?,`primary_field_id` = ?,`primary_field_value` = ?,`is_fav` = ?,`fav_display_order` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Secret value) {
        final Long _tmp;
        _tmp = dateConverter.toTimestamp(value.getCreatedAt());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = dateConverter.toTimestamp(value.getModifiedAt());
        if (_tmp_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp_1);
        }
        statement.bindLong(3, value.getId());
        statement.bindLong(4, value.getCategoryId());
        if (value.getTitle() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getTitle());
        }
        statement.bindLong(6, value.getPrimaryFieldId());
        if (value.getPrimaryFieldValue() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getPrimaryFieldValue());
        }
        final int _tmp_2;
        _tmp_2 = value.isFav() ? 1 : 0;
        statement.bindLong(8, _tmp_2);
        statement.bindLong(9, value.getFavDisplayOrder());
        // Placeholder 10 is the WHERE id, matched against the existing row.
        statement.bindLong(10, value.getId());
      }
    };
  }

  @Override
  public long insert(Secret secret) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      long _result = this.insertionAdapterOfSecret.insertAndReturnId(secret);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public int delete(Secret secret) {
    int _total = 0;
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      _total +=this.deletionAdapterOfSecret.handle(secret);
      this.database.setTransactionSuccessful();
      return _total;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public int update(Secret secret) {
    int _total = 0;
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      _total +=this.updateAdapterOfSecret.handle(secret);
      this.database.setTransactionSuccessful();
      return _total;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public LiveData<List<Secret>> getByCategoryId(int categoryId) {
    // Filters on category_id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM secret WHERE category_id == ?", 1);
    // The category is bound once at call time, so the LiveData stays tied to that category on
    // every re-query.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    // Invalidation is per table: a write to any secret row, in any category, re-runs this query.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"secret"}, false, new Callable<List<Secret>>() {
      @Override
      public List<Secret> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are found by name on each run; a missing column throws.
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_at");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfPrimaryFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_field_id");
          final int _cursorIndexOfPrimaryFieldValue = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_field_value");
          final int _cursorIndexOfIsFav = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fav");
          final int _cursorIndexOfFavDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "fav_display_order");
          // No matching rows gives an empty list, not null.
          final List<Secret> _result = new ArrayList<Secret>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Secret _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final int _tmpPrimaryFieldId;
            _tmpPrimaryFieldId = _cursor.getInt(_cursorIndexOfPrimaryFieldId);
            final String _tmpPrimaryFieldValue;
            _tmpPrimaryFieldValue = _cursor.getString(_cursorIndexOfPrimaryFieldValue);
            final boolean _tmpIsFav;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFav);
            _tmpIsFav = _tmp != 0;
            final int _tmpFavDisplayOrder;
            _tmpFavDisplayOrder = _cursor.getInt(_cursorIndexOfFavDisplayOrder);
            // The constructor takes no dates, so both timestamps are set on the object right after
            // it is built.
            _item = new Secret(_tmpId,_tmpCategoryId,_tmpTitle,_tmpPrimaryFieldId,_tmpPrimaryFieldValue,_tmpIsFav,_tmpFavDisplayOrder);
            final Long _tmp_1;
            // isNull is checked before getLong so that a NULL column reaches the converter as null
            // instead of as a number.
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _item.setCreatedAt(dateConverter.toDate(_tmp_1));
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfModifiedAt)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfModifiedAt);
            }
            _item.setModifiedAt(dateConverter.toDate(_tmp_2));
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

  @Override
  public LiveData<Integer> getCount() {
    // Count(id) skips rows with a NULL id, and an empty table yields 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT Count(id) FROM secret", 0);
    return this.database.getInvalidationTracker().createLiveData(new String[]{"secret"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          // The count is read from column 0 of the first row. If there is no row or the value is
          // NULL, the LiveData holds null.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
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

  @Override
  public LiveData<Secret> getById(int id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM secret WHERE id == ?", 1);
    int _argIndex = 1;
    // The id is bound once, so this LiveData always follows the same secret.
    _statement.bindLong(_argIndex, id);
    return this.database.getInvalidationTracker().createLiveData(new String[]{"secret"}, false, new Callable<Secret>() {
      @Override
      public Secret call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_at");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfPrimaryFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_field_id");
          final int _cursorIndexOfPrimaryFieldValue = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_field_value");
          final int _cursorIndexOfIsFav = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fav");
          final int _cursorIndexOfFavDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "fav_display_order");
          final Secret _result;
          // Only the first matching row is mapped. With no match the LiveData emits null, for
          // example after that secret is deleted and the table change triggers a re-query.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final int _tmpPrimaryFieldId;
            _tmpPrimaryFieldId = _cursor.getInt(_cursorIndexOfPrimaryFieldId);
            final String _tmpPrimaryFieldValue;
            _tmpPrimaryFieldValue = _cursor.getString(_cursorIndexOfPrimaryFieldValue);
            final boolean _tmpIsFav;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFav);
            _tmpIsFav = _tmp != 0;
            final int _tmpFavDisplayOrder;
            _tmpFavDisplayOrder = _cursor.getInt(_cursorIndexOfFavDisplayOrder);
            _result = new Secret(_tmpId,_tmpCategoryId,_tmpTitle,_tmpPrimaryFieldId,_tmpPrimaryFieldValue,_tmpIsFav,_tmpFavDisplayOrder);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            // Dates are applied after construction, and a NULL column gives the converter null.
            _result.setCreatedAt(dateConverter.toDate(_tmp_1));
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfModifiedAt)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfModifiedAt);
            }
            _result.setModifiedAt(dateConverter.toDate(_tmp_2));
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

  @Override
  public LiveData<List<Secret>> getAll() {
    // No ORDER BY is given, so the row order is whatever SQLite returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM secret", 0);
    return this.database.getInvalidationTracker().createLiveData(new String[]{"secret"}, false, new Callable<List<Secret>>() {
      @Override
      public List<Secret> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_at");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfPrimaryFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_field_id");
          final int _cursorIndexOfPrimaryFieldValue = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_field_value");
          final int _cursorIndexOfIsFav = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fav");
          final int _cursorIndexOfFavDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "fav_display_order");
          // An empty table yields an empty list.
          final List<Secret> _result = new ArrayList<Secret>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Secret _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final int _tmpPrimaryFieldId;
            _tmpPrimaryFieldId = _cursor.getInt(_cursorIndexOfPrimaryFieldId);
            final String _tmpPrimaryFieldValue;
            _tmpPrimaryFieldValue = _cursor.getString(_cursorIndexOfPrimaryFieldValue);
            final boolean _tmpIsFav;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFav);
            _tmpIsFav = _tmp != 0;
            final int _tmpFavDisplayOrder;
            _tmpFavDisplayOrder = _cursor.getInt(_cursorIndexOfFavDisplayOrder);
            _item = new Secret(_tmpId,_tmpCategoryId,_tmpTitle,_tmpPrimaryFieldId,_tmpPrimaryFieldValue,_tmpIsFav,_tmpFavDisplayOrder);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _item.setCreatedAt(dateConverter.toDate(_tmp_1));
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfModifiedAt)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfModifiedAt);
            }
            _item.setModifiedAt(dateConverter.toDate(_tmp_2));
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

  @Override
  public LiveData<List<Secret>> getFavorites() {
    // Selects only rows with is_fav exactly 1, which is what the bind code writes for true. No
    // ORDER BY is applied, so fav_display_order does not sort this result.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM secret WHERE is_fav == 1", 0);
    // Any change to secret, including toggling a favourite, re-runs this query.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"secret"}, false, new Callable<List<Secret>>() {
      @Override
      public List<Secret> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_at");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfPrimaryFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_field_id");
          final int _cursorIndexOfPrimaryFieldValue = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_field_value");
          final int _cursorIndexOfIsFav = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fav");
          final int _cursorIndexOfFavDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "fav_display_order");
          final List<Secret> _result = new ArrayList<Secret>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Secret _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final int _tmpPrimaryFieldId;
            _tmpPrimaryFieldId = _cursor.getInt(_cursorIndexOfPrimaryFieldId);
            final String _tmpPrimaryFieldValue;
            _tmpPrimaryFieldValue = _cursor.getString(_cursorIndexOfPrimaryFieldValue);
            final boolean _tmpIsFav;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFav);
            _tmpIsFav = _tmp != 0;
            final int _tmpFavDisplayOrder;
            _tmpFavDisplayOrder = _cursor.getInt(_cursorIndexOfFavDisplayOrder);
            _item = new Secret(_tmpId,_tmpCategoryId,_tmpTitle,_tmpPrimaryFieldId,_tmpPrimaryFieldValue,_tmpIsFav,_tmpFavDisplayOrder);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _item.setCreatedAt(dateConverter.toDate(_tmp_1));
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfModifiedAt)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfModifiedAt);
            }
            // Dates are set after construction, as in the other list queries.
            _item.setModifiedAt(dateConverter.toDate(_tmp_2));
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
