/*
 * Maps Document objects to and from SQL through a Room database. The created_at Date is turned
 * into a long timestamp on the way in and back into a Date on the way out. Writes of whole objects
 * go through adapters built once in the constructor, while deleting by secret uses a shared
 * compiled statement. Each write runs in its own transaction and returns the new ids or the number
 * of rows it touched. countBySecretId answers at once on the calling thread, whereas getBySecretId
 * returns LiveData that re-queries whenever the document table changes.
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

import com.valbevan.securevault.data.local.converter.DateConverter;
import com.valbevan.securevault.data.local.entity.Document;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads and writes rows of the document table. created_at passes through DateConverter.
 */
public final class DocumentDaoImpl implements DocumentDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Document> insertionAdapterOfDocument;

  /**
   * Used by the insert bind, the update bind and the read alike, so Date is converted to Long and
   * back the same way everywhere.
   */
  private final DateConverter dateConverter = new DateConverter();

  /**
   * Binds only the id, so the other values on the Document passed in do not affect which row is
   * deleted.
   */
  private final EntityDeletionOrUpdateAdapter<Document> deletionAdapterOfDocument;

  /**
   * Rewrites every column of the row whose id matches the Document's id.
   */
  private final EntityDeletionOrUpdateAdapter<Document> updateAdapterOfDocument;

  private final SharedSQLiteStatement preparedStmtOfDeleteBySecretId;

  public DocumentDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapterOfDocument = new EntityInsertionAdapter<Document>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite can assign the key. OR ABORT makes a
        // duplicate id throw rather than overwrite.
        return "INSERT OR ABORT INTO `document` (`id`,`secret_id`,`file_name`,`document_type`,`created_at`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Document value) {
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getSecretId());
        if (value.getFileName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getFileName());
        }
        if (value.getDocumentType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getDocumentType());
        }
        final Long _tmp;
        // A null timestamp from the converter is stored as NULL in created_at.
        _tmp = dateConverter.toTimestamp(value.getCreatedAt());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp);
        }
      }
    };
    this.deletionAdapterOfDocument = new EntityDeletionOrUpdateAdapter<Document>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `document` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Document value) {
        statement.bindLong(1, value.getId());
      }
    };
    this.updateAdapterOfDocument = new EntityDeletionOrUpdateAdapter<Document>(database) {
      @Override
      public String createQuery() {
        // The id is set to itself, because the sixth placeholder selects the row by the same id
        // bound in the first. Example: a Document with id 7 rewrites row 7 and never moves it to
        // another id.
        return "UPDATE OR ABORT `document` SET `id` = ?,`secret_id` = ?,`file_name` = ?,`document_type` = ?,`created_at` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Document value) {
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getSecretId());
        if (value.getFileName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getFileName());
        }
        if (value.getDocumentType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getDocumentType());
        }
        final Long _tmp;
        _tmp = dateConverter.toTimestamp(value.getCreatedAt());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp);
        }
        statement.bindLong(6, value.getId());
      }
    };
    this.preparedStmtOfDeleteBySecretId = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM document WHERE secret_id = ?";
      }
    };
  }

  @Override
  public List<Long> insertAll(List<Document> documents) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Returns one row id per document, in list order. A failing row throws, and endTransaction
      // then rolls back the whole batch.
      List<Long> _result = this.insertionAdapterOfDocument.insertAndReturnIdsList(documents);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public int update(Document document) {
    int _total = 0;
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // handle returns the rows changed: 1 when a row with that id exists and 0 when none does, so
      // the caller can spot a missing row.
      _total +=this.updateAdapterOfDocument.handle(document);
      this.database.setTransactionSuccessful();
      return _total;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public int deleteAll(List<Document> documents) {
    int _total = 0;
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // handleMultiple runs the delete once per document and adds up the rows removed. For
      // example, three documents of which one is already gone gives 2.
      _total +=this.deletionAdapterOfDocument.handleMultiple(documents);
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
        // The number of document rows removed for this secret, 0 when it had none.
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
  public int countBySecretId(int secretId) {
    // A one-shot read that blocks the calling thread. Unlike the LiveData read, it releases its
    // statement in finally straight after use.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM document WHERE secret_id = ?", 1);
    _statement.bindLong(1, secretId);
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // COUNT(*) yields one row; the 0 fallback covers a cursor with no first row.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Document>> getBySecretId(int secretId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM document WHERE secret_id = ?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, secretId);
    // Only the document table is watched, so writes to other tables do not re-run this query.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"document"}, false, new Callable<List<Document>>() {
      @Override
      public List<Document> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSecretId = CursorUtil.getColumnIndexOrThrow(_cursor, "secret_id");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
          final int _cursorIndexOfDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "document_type");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final List<Document> _result = new ArrayList<Document>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Document _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpSecretId;
            _tmpSecretId = _cursor.getInt(_cursorIndexOfSecretId);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            final String _tmpDocumentType;
            _tmpDocumentType = _cursor.getString(_cursorIndexOfDocumentType);
            // created_at is not a constructor argument; it is read separately below and set on the
            // built object.
            _item = new Document(_tmpId,_tmpSecretId,_tmpFileName,_tmpDocumentType);
            final Long _tmp;
            // NULL is checked first because getLong gives no way to tell a NULL column apart from
            // a stored number.
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _item.setCreatedAt(dateConverter.toDate(_tmp));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled statement once the callable, and with it the LiveData's query, is
        // garbage collected.
        _statement.release();
      }
    });
  }
}
