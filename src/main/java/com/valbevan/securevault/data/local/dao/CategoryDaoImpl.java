/*
 * Maps Category objects to and from SQL through a Room database. Inserts go in batches through one
 * insertion adapter, while deletes and count refreshes reuse compiled statements. The reads are
 * LiveData that re-run their query when the watched tables change. Every write wraps its statement
 * in a transaction begun and ended on the same database, so a failure leaves no partial change.
 * The reads compute count with a subquery, so the stored count column that updateCount refreshes
 * is not what they return.
 */
package com.valbevan.securevault.data.local.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.valbevan.securevault.data.local.entity.Category;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads and writes rows of the category table. The count the reads return is worked out from the
 * secret table, so they are observed on both tables.
 */
public final class CategoryDaoImpl implements CategoryDao {
  /**
   * Shared by every method: transactions, statement compilation and the invalidation tracker all
   * come from it.
   */
  private final RoomDatabase database;

  /**
   * Built once in the constructor; its bind fills the five placeholders of the INSERT in column
   * order.
   */
  private final EntityInsertionAdapter<Category> insertionAdapterOfCategory;

  /**
   * Compiled once and reused by every deleteById call through acquire and release.
   */
  private final SharedSQLiteStatement preparedStmtOfDeleteById;

  /**
   * Compiled once and reused by every updateCount call; it holds two placeholders that both take
   * the category id.
   */
  private final SharedSQLiteStatement preparedStmtOfUpdateCount;

  public CategoryDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapterOfCategory = new EntityInsertionAdapter<Category>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes an id of 0 as NULL, which lets SQLite pick the key when id is the
        // integer primary key. OR ABORT makes a clash with an existing id throw instead of
        // replacing the row.
        return "INSERT OR ABORT INTO `category` (`id`,`name`,`count`,`is_predefined`,`display_order`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Category value) {
        statement.bindLong(1, value.getId());
        // A null name is bound as SQL NULL rather than passed to bindString.
        if (value.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getName());
        }
        statement.bindLong(3, value.getCount());
        final int _tmp;
        // SQLite has no boolean type, so is_predefined is stored as 1 or 0.
        _tmp = value.isPredefined() ? 1 : 0;
        statement.bindLong(4, _tmp);
        statement.bindLong(5, value.getDisplayOrder());
      }
    };
    this.preparedStmtOfDeleteById = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM category WHERE id = ?";
      }
    };
    this.preparedStmtOfUpdateCount = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The first placeholder feeds the subquery on secret and the second picks the category
        // row, which is why updateCount binds the same id twice.
        return "UPDATE category SET count = (SELECT COUNT(*) FROM secret WHERE secret.category_id = ?) WHERE id = ?";
      }
    };
  }

  @Override
  public void insertAll(List<Category> categories) {
    // Room throws here if this blocking call is made from inside a coroutine-based transaction.
    // Room's checks also reject the main thread unless main-thread queries were allowed.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // If any row aborts, the exception skips setTransactionSuccessful and endTransaction rolls
      // back the rows already inserted, so the list goes in whole or not at all.
      this.insertionAdapterOfCategory.insert(categories);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteById(int id) {
    this.database.assertNotSuspendingTransaction();
    // acquire hands back the shared compiled statement when it is free, or a fresh one when
    // another caller holds it.
    final SupportSQLiteStatement _stmt = this.preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    try {
      this.database.beginTransaction();
      try {
        // Deleting an id that has no row changes nothing and raises no error.
        _stmt.executeUpdateDelete();
        this.database.setTransactionSuccessful();
      } finally {
        this.database.endTransaction();
      }
    } finally {
      // Released in finally so the shared statement can be reused even when the delete throws.
      this.preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void updateCount(int id) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.preparedStmtOfUpdateCount.acquire();
    int _argIndex = 1;
    // Example: updateCount(4) binds 4 twice. With three secret rows whose category_id is 4, it
    // sets count to 3 on category 4.
    _stmt.bindLong(_argIndex, id);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    try {
      this.database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        this.database.setTransactionSuccessful();
      } finally {
        this.database.endTransaction();
      }
    } finally {
      this.preparedStmtOfUpdateCount.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Category>> getAll() {
    // Ordered by display_order, which is the order the categories are shown in.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id, name, is_predefined, display_order, (SELECT COUNT(*) FROM secret WHERE secret.category_id = category.id) AS count FROM category ORDER BY display_order ASC", 0);
    // The false argument runs the query outside a transaction. While the LiveData has observers,
    // it re-runs call whenever category or secret is written.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"category", "secret"}, false, new Callable<List<Category>>() {
      @Override
      public List<Category> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Columns are found by name, so the order in the SELECT does not have to match the
          // Category constructor.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfIsPredefined = CursorUtil.getColumnIndexOrThrow(_cursor, "is_predefined");
          final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
          final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "display_order");
          // Sized to the row count so the list does not grow while it fills.
          final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Category _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final boolean _tmpIsPredefined;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsPredefined);
            // Any nonzero stored value reads as true.
            _tmpIsPredefined = _tmp != 0;
            final int _tmpCount;
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            final int _tmpDisplayOrder;
            _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
            // Constructor order is id, name, isPredefined, count, displayOrder, which differs from
            // the column order of the query.
            _item = new Category(_tmpId,_tmpName,_tmpIsPredefined,_tmpCount,_tmpDisplayOrder);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is kept for the LiveData's whole life because each invalidation re-runs it. Its
      // pooled statement goes back only when the callable is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Category> getById(int id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id, name, is_predefined, display_order, (SELECT COUNT(*) FROM secret WHERE secret.category_id = category.id) AS count FROM category WHERE id = ?", 1);
    int _argIndex = 1;
    // Bound once here; every re-run of call reuses this same bound statement.
    _statement.bindLong(_argIndex, id);
    return this.database.getInvalidationTracker().createLiveData(new String[]{"category", "secret"}, false, new Callable<Category>() {
      @Override
      public Category call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfIsPredefined = CursorUtil.getColumnIndexOrThrow(_cursor, "is_predefined");
          final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
          final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "display_order");
          final Category _result;
          // With no category of this id the result is null.
          if (_cursor.moveToFirst()) {
            // Only the first row is read; any further rows are skipped.
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final boolean _tmpIsPredefined;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsPredefined);
            _tmpIsPredefined = _tmp != 0;
            final int _tmpCount;
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            final int _tmpDisplayOrder;
            _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
            _result = new Category(_tmpId,_tmpName,_tmpIsPredefined,_tmpCount,_tmpDisplayOrder);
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
