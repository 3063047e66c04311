/*
 * Implements SensorPointDao on a RoomDatabase. The constructor creates the INSERT adapter and the
 * shared DELETE statement once; each read query is built per call. Inserts and the delete run
 * between beginTransaction, setTransactionSuccessful and endTransaction, so they commit only if no
 * exception escapes. Reads copy each cursor row into a new SensorPoint using column indices looked
 * up by name. They always close the cursor and release the statement in a finally block. Every
 * method first asserts it is not called inside a suspending transaction.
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

import com.evmebex.models.tracking.SensorPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SensorPointDao_Impl implements SensorPointDao {
    private final RoomDatabase __db;

    // Holds the INSERT statement and reuses it for every single or batch insert.
    private final EntityInsertionAdapter<com.evmebex.models.tracking.SensorPoint> __insertionAdapterOfSensorPoint;

    // Shared DELETE statement. Each call acquires it and hands it back in finally, so it can be
    // reused by later deletes.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllSensorPointsForRideID;

    public SensorPointDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSensorPoint = new EntityInsertionAdapter<com.evmebex.models.tracking.SensorPoint>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so a new point whose id is still 0 is
                // inserted with a NULL id rather than 0. With OR ABORT, a constraint violation
                // stops the statement and throws.
                return "INSERT OR ABORT INTO `SensorPoint` (`id`,`rideid`,`timestampMS`,`val1`,`val2`,`val3`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, com.evmebex.models.tracking.SensorPoint value) {
                // The bind positions 1 to 7 must match the column order in the INSERT text above.
                // Reordering one without the other would store values in the wrong columns.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.rideid);
                stmt.bindLong(3, value.timestampMS);
                // The val fields are bound as doubles here but read back with getFloat in the
                // queries below.
                stmt.bindDouble(4, value.val1);
                stmt.bindDouble(5, value.val2);
                stmt.bindDouble(6, value.val3);
                stmt.bindLong(7, value.type);
            }
        };
        this.__preparedStmtOfDeleteAllSensorPointsForRideID = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM SensorPoint WHERE rideid = ?";
            }
        };
    }

    @Override
    public void addSensorPoint(final com.evmebex.models.tracking.SensorPoint point) {
        __db.assertNotSuspendingTransaction();
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
        // back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfSensorPoint.insert(point);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void addSensorPoints(final List<com.evmebex.models.tracking.SensorPoint> points) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list goes in under one transaction, so one failing row leaves none of the
            // list stored. An empty list commits an empty transaction.
            __insertionAdapterOfSensorPoint.insert(points);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAllSensorPointsForRideID(final long rideID) {
        __db.assertNotSuspendingTransaction();
        // The ride id is bound before the transaction opens. The statement is released only after
        // endTransaction, within the same finally block.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllSensorPointsForRideID.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, rideID);
        __db.beginTransaction();
        try {
            // The number of deleted rows is returned by this call but not used. A ride with no
            // points simply deletes nothing.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllSensorPointsForRideID.release(_stmt);
        }
    }

    @Override
    public List<com.evmebex.models.tracking.SensorPoint> getAllSensorPointsForRideID(final long rideID) {
        final String _sql = "SELECT * FROM SensorPoint WHERE rideid = ? ORDER BY timestampMS";
        // Reserves one argument slot, matching the single ? in the query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, rideID);
        __db.assertNotSuspendingTransaction();
        // Runs the query with no cancellation signal. The cursor must be closed and the statement
        // released, which the finally block does even if mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are resolved once by name before the loop. A missing column throws
            // here instead of returning partial rows.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfRideid = CursorUtil.getColumnIndexOrThrow(_cursor, "rideid");
            final int _cursorIndexOfTimestampMS = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampMS");
            final int _cursorIndexOfVal1 = CursorUtil.getColumnIndexOrThrow(_cursor, "val1");
            final int _cursorIndexOfVal2 = CursorUtil.getColumnIndexOrThrow(_cursor, "val2");
            final int _cursorIndexOfVal3 = CursorUtil.getColumnIndexOrThrow(_cursor, "val3");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            // The list is sized from the row count. No matching rows yields an empty list, never
            // null.
            final List<com.evmebex.models.tracking.SensorPoint> _result = new ArrayList<com.evmebex.models.tracking.SensorPoint>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final com.evmebex.models.tracking.SensorPoint _item;
                _item = new com.evmebex.models.tracking.SensorPoint();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.rideid = _cursor.getLong(_cursorIndexOfRideid);
                _item.timestampMS = _cursor.getLong(_cursorIndexOfTimestampMS);
                _item.val1 = _cursor.getFloat(_cursorIndexOfVal1);
                _item.val2 = _cursor.getFloat(_cursorIndexOfVal2);
                _item.val3 = _cursor.getFloat(_cursorIndexOfVal3);
                _item.type = _cursor.getInt(_cursorIndexOfType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int getCountForRideID(final long rideID) {
        final String _sql = "SELECT COUNT(*) FROM SensorPoint WHERE rideid = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, rideID);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT(*) always returns one row, so the else branch giving 0 is only a fallback for
            // an empty cursor.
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
    public List<com.evmebex.models.tracking.SensorPoint> getPageForRideID(final long rideID, final int limit,
            final int offset) {
        // LIMIT and OFFSET are bound as longs after the ride id, in the same order as the
        // placeholders. In SQLite a negative LIMIT means no limit.
        final String _sql = "SELECT * FROM SensorPoint WHERE rideid = ? ORDER BY id LIMIT ? OFFSET ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, rideID);
        _argIndex = 2;
        _statement.bindLong(_argIndex, limit);
        _argIndex = 3;
        _statement.bindLong(_argIndex, offset);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfRideid = CursorUtil.getColumnIndexOrThrow(_cursor, "rideid");
            final int _cursorIndexOfTimestampMS = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampMS");
            final int _cursorIndexOfVal1 = CursorUtil.getColumnIndexOrThrow(_cursor, "val1");
            final int _cursorIndexOfVal2 = CursorUtil.getColumnIndexOrThrow(_cursor, "val2");
            final int _cursorIndexOfVal3 = CursorUtil.getColumnIndexOrThrow(_cursor, "val3");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final List<com.evmebex.models.tracking.SensorPoint> _result = new ArrayList<com.evmebex.models.tracking.SensorPoint>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final com.evmebex.models.tracking.SensorPoint _item;
                _item = new com.evmebex.models.tracking.SensorPoint();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.rideid = _cursor.getLong(_cursorIndexOfRideid);
                _item.timestampMS = _cursor.getLong(_cursorIndexOfTimestampMS);
                _item.val1 = _cursor.getFloat(_cursorIndexOfVal1);
                _item.val2 = _cursor.getFloat(_cursorIndexOfVal2);
                _item.val3 = _cursor.getFloat(_cursorIndexOfVal3);
                _item.type = _cursor.getInt(_cursorIndexOfType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // This DAO's columns need no type converters, so the list is empty.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
