/*
 * Stores, deletes and reads route backups in the tbtbackup table through Room. addBackup inserts a
 * row and returns its row id, deleteAll empties the table, and getTheBackup maps the first row
 * back to a TBTBackupDB or returns null. All three work on one RoomDatabase. The insert adapter
 * and the delete statement are built once in the constructor and reused on every call.
 */
package com.evmebex.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evmebex.models.TBTBackupDB;

import java.util.Collections;
import java.util.List;

public final class TBTBackupDao_Impl implements TBTBackupDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<TBTBackupDB> insertionAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public TBTBackupDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<TBTBackupDB>(db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an object whose id is still 0 is inserted
        // without an explicit key, while an id such as 7 is written as 7; OR ABORT makes a key
        // conflict throw instead of overwriting.
        return "INSERT OR ABORT INTO `tbtbackup` (`id`,`routeasjson`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TBTBackupDB value) {
        stmt.bindLong(1, value.id);
        if (value.routeasjson == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.routeasjson);
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM tbtbackup";
        return query;
      }
    };
  }

  @Override
  public long addBackup(final TBTBackupDB backup) {
    this.db.assertNotSuspendingTransaction();
    // If setTransactionSuccessful is not reached, endTransaction rolls back, so a failed insert
    // leaves the table unchanged and the exception reaches the caller.
    this.db.beginTransaction();
    try {
      final long _result = this.insertionAdapter.insertAndReturnId(backup);
      this.db.setTransactionSuccessful();
      return _result;
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    this.db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released only after
    // endTransaction, so it is handed back even when the delete throws.
    final SupportSQLiteStatement stmt = this.deleteAllStatement.acquire();
    this.db.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.deleteAllStatement.release(stmt);
    }
  }

  @Override
  public TBTBackupDB getTheBackup() {
    // The query has no LIMIT or ORDER BY, and only the first row the cursor yields is mapped, so
    // an empty table gives null.
    final String sql = "SELECT * FROM tbtbackup";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRouteasjson = CursorUtil.getColumnIndexOrThrow(_cursor, "routeasjson");
      final TBTBackupDB _result;
      if(_cursor.moveToFirst()) {
        _result = new TBTBackupDB();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfRouteasjson)) {
          _result.routeasjson = null;
        } else {
          _result.routeasjson = _cursor.getString(_cursorIndexOfRouteasjson);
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

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
