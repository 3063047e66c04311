/*
 * Keeps per-track statistics in the TrackStats table of the given RoomDatabase. One insertion
 * adapter writes rows with insert-or-replace, one reusable statement empties the table, and three
 * queries read rows back. Each write runs inside a transaction that is marked successful only
 * after its statement finishes, so an exception rolls it back. The blocking reads run on the
 * caller's thread, while getTrackStatsLiveData defers the same lookup into a Guava future that
 * releases its query when done.
 */
package com.evmebex.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.guava.GuavaRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evmebex.models.tracking.TrackStats;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TrackStatsDao_Impl implements TrackStatsDao {
  // Database that every statement, query and transaction in this class runs against; the adapter
  // and prepared statement built in the constructor are tied to it as well.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TrackStats> __insertionAdapterOfTrackStats;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTrackStats;

  public TrackStatsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the five values in the order of the placeholders in the INSERT; because of OR REPLACE,
    // a row that clashes with an existing key or unique constraint is replaced rather than
    // rejected.
    this.__insertionAdapterOfTrackStats = new EntityInsertionAdapter<TrackStats>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `TrackStats` (`fk_id_track`,`lengthMeters`,`lengtPauseMS`,`countPause`,`curvecount`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackStats value) {
        stmt.bindLong(1, value.fk_id_track);
        stmt.bindDouble(2, value.lengthMeters);
        stmt.bindLong(3, value.lengtPauseMS);
        stmt.bindLong(4, value.countPause);
        // curvecount is a boxed value, so a null is written as SQL NULL instead of being unboxed,
        // which would throw.
        if (value.curvecount == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.curvecount);
        }
      }
    };
    // The DELETE takes no arguments, so it is compiled once and reused through acquire and
    // release.
    this.__preparedStmtOfDeleteAllTrackStats = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TrackStats";
        return _query;
      }
    };
  }

  @Override
  public void addTrackStats(final TrackStats trackStats) {
    // Fails fast when called from inside a suspending transaction; the insert then sits in its own
    // transaction, so an exception skips setTransactionSuccessful and endTransaction rolls it
    // back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTrackStats.insert(trackStats);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllTrackStats() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTrackStats.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllTrackStats.release(_stmt);
    }
  }

  @Override
  public TrackStats getTrackStats(final long fk_id_track) {
    final String _sql = "SELECT * FROM TrackStats WHERE fk_id_track = ?";
    // Takes a pooled query with one argument slot; slots are 1-based, so the track id is bound at
    // index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fk_id_track);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFkIdTrack = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_id_track");
      final int _cursorIndexOfLengthMeters = CursorUtil.getColumnIndexOrThrow(_cursor, "lengthMeters");
      final int _cursorIndexOfLengtPauseMS = CursorUtil.getColumnIndexOrThrow(_cursor, "lengtPauseMS");
      final int _cursorIndexOfCountPause = CursorUtil.getColumnIndexOrThrow(_cursor, "countPause");
      final int _cursorIndexOfCurvecount = CursorUtil.getColumnIndexOrThrow(_cursor, "curvecount");
      final TrackStats _result;
      // Only the first matching row is read, and with no match the method returns null rather than
      // an empty object.
      if(_cursor.moveToFirst()) {
        _result = new TrackStats();
        _result.fk_id_track = _cursor.getLong(_cursorIndexOfFkIdTrack);
        _result.lengthMeters = _cursor.getDouble(_cursorIndexOfLengthMeters);
        _result.lengtPauseMS = _cursor.getLong(_cursorIndexOfLengtPauseMS);
        _result.countPause = _cursor.getInt(_cursorIndexOfCountPause);
        // isNull is checked first because an int from getInt cannot tell a stored NULL apart from
        // a real count.
        if (_cursor.isNull(_cursorIndexOfCurvecount)) {
          _result.curvecount = null;
        } else {
          _result.curvecount = _cursor.getInt(_cursorIndexOfCurvecount);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen even when reading a column
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getSumOfCurves() {
    // sum() skips NULL curvecount values, so rows holding 3, NULL and 5 give 8; the aggregate
    // comes back as one row, read as an int from column 0.
    final String _sql = "SELECT sum(curvecount) FROM TrackStats";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ListenableFuture<TrackStats> getTrackStatsLiveData(final long fk_id_track) {
    final String _sql = "SELECT * FROM TrackStats WHERE fk_id_track = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fk_id_track);
    // The same signal goes to the query and to the future, so cancelling the future can stop the
    // SQL while it runs.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false picks the query executor rather than the transaction executor; the later true hands
    // release of _statement to the future, which is why call() closes only the cursor.
    return GuavaRoom.createListenableFuture(__db, false, new Callable<TrackStats>() {
      @Override
      public TrackStats call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfFkIdTrack = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_id_track");
          final int _cursorIndexOfLengthMeters = CursorUtil.getColumnIndexOrThrow(_cursor, "lengthMeters");
          final int _cursorIndexOfLengtPauseMS = CursorUtil.getColumnIndexOrThrow(_cursor, "lengtPauseMS");
          final int _cursorIndexOfCountPause = CursorUtil.getColumnIndexOrThrow(_cursor, "countPause");
          final int _cursorIndexOfCurvecount = CursorUtil.getColumnIndexOrThrow(_cursor, "curvecount");
          final TrackStats _result;
          if(_cursor.moveToFirst()) {
            _result = new TrackStats();
            _result.fk_id_track = _cursor.getLong(_cursorIndexOfFkIdTrack);
            _result.lengthMeters = _cursor.getDouble(_cursorIndexOfLengthMeters);
            _result.lengtPauseMS = _cursor.getLong(_cursorIndexOfLengtPauseMS);
            _result.countPause = _cursor.getInt(_cursorIndexOfCountPause);
            if (_cursor.isNull(_cursorIndexOfCurvecount)) {
              _result.curvecount = null;
            } else {
              _result.curvecount = _cursor.getInt(_cursorIndexOfCurvecount);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    }, _statement, true, _cancellationSignal);
  }

  // No type converters are listed, as every column maps straight to a primitive or boxed number.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
