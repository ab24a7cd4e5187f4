/*
 * Stores credentials in the authentication table, and none of this code deletes a row. clear marks
 * every row inactive and insert adds a new one, so active rows hold the current password while
 * older rows stay behind. clearAndInsert runs the check, the clear and the insert in one
 * transaction. hasPassword blocks the caller, observeExists returns LiveData that re-runs when the
 * table changes, and isAuthenticationActive and getCurrentPassword suspend through CoroutinesRoom.
 */
package com.valbevan.securevault.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.valbevan.securevault.data.local.converter.DateConverter;
import com.valbevan.securevault.data.local.entity.Authentication;

import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * Reads and writes rows of the authentication table. created_at passes through DateConverter.
 */
public final class AuthenticationDaoImpl implements AuthenticationDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Authentication> insertionAdapterOfAuthentication;

  /**
   * The DAO creates this converter itself, which is why the database declares no converters; it
   * turns createdAt into a Long timestamp for binding.
   */
  private final DateConverter dateConverter = new DateConverter();

  private final SharedSQLiteStatement preparedStmtOfClear;

  public AuthenticationDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapterOfAuthentication = new EntityInsertionAdapter<Authentication>(database) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id. A
        // nonzero id is stored as given, and OR ABORT makes a clash with an existing id fail the
        // insert.
        return "INSERT OR ABORT INTO `authentication` (`id`,`password`,`no_of_attempts`,`is_active`,`created_at`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Authentication value) {
        statement.bindLong(1, value.getId());
        // password is NOT NULL in the table, so binding NULL here makes the insert fail.
        if (value.getPassword() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getPassword());
        }
        statement.bindLong(3, value.getNoOfAttempts());
        final int _tmp;
        // Booleans are stored as 1 or 0, the same values the is_active = 1 queries below look for.
        _tmp = value.isActive() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final Long _tmp_1;
        _tmp_1 = dateConverter.toTimestamp(value.getCreatedAt());
        // created_at is nullable, so a null timestamp is stored as NULL rather than 0.
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_1);
        }
      }
    };
    this.preparedStmtOfClear = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Deactivates rather than deletes, so after clear isAuthenticationActive returns false but
        // hasPassword still finds every old password.
        return "UPDATE authentication SET is_active = 0";
      }
    };
  }

  @Override
  public void insert(Authentication authentication) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.insertionAdapterOfAuthentication.insert(authentication);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void clear() {
    this.database.assertNotSuspendingTransaction();
    // The compiled UPDATE is borrowed and handed back in the outer finally, so it is returned even
    // when the transaction throws.
    final SupportSQLiteStatement _stmt = this.preparedStmtOfClear.acquire();
    try {
      this.database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        this.database.setTransactionSuccessful();
      } finally {
        this.database.endTransaction();
      }
    } finally {
      this.preparedStmtOfClear.release(_stmt);
    }
  }

  /**
   * The same steps as the interface's default body, run in one transaction.
   */
  @Override
  public boolean clearAndInsert(Authentication authentication) {
    // clear and insert start their own transactions, which nest inside this one, so the
    // deactivation and the new row commit together or not at all. If the new password equals any
    // stored one, active or old, the method returns false and the table is unchanged; otherwise
    // every row goes inactive, the new row is added, and it returns true.
    this.database.beginTransaction();
    try {
      final boolean _result;
      if (hasPassword(authentication.getPassword())) {
        _result = false;
      } else {
        clear();
        insert(authentication);
        _result = true;
      }
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public boolean hasPassword(String password) {
    // EXISTS yields a single 0 or 1, and it ignores is_active, so a former password counts too.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS (SELECT 1 FROM authentication WHERE password = ?)", 1);
    int _argIndex = 1;
    // A null password binds NULL, and password = NULL is never true in SQL, so the answer is
    // false.
    if (password == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, password);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<Boolean> observeExists(String password) {
    // Only active rows count here. The query lives as long as the LiveData and re-runs each time
    // the authentication table changes, which is why it is released in finalize rather than after
    // one read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS (SELECT 1 FROM authentication WHERE password = ? AND is_active = 1)", 1);
    int _argIndex = 1;
    if (password == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, password);
    }
    return this.database.getInvalidationTracker().createLiveData(new String[]{"authentication"}, false, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp == null ? null : _tmp != 0;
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
  public Object isAuthenticationActive(Continuation<? super Boolean> continuation) {
    // Runs through CoroutinesRoom and releases the query after its single run; a table with no
    // active row gives false.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS (SELECT 1 FROM authentication WHERE is_active = 1)", 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp != 0;
          } else {
            _result = false;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getCurrentPassword(Continuation<? super String> continuation) {
    // Returns null when no row is active; if several rows are active, LIMIT 1 without ORDER BY
    // picks one of them in no defined order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT password FROM authentication WHERE is_active = 1 LIMIT 1", 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final String _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
