/*
 * Persists and queries TrackData rows through Room. Points are added one at a time or in batches,
 * and a batch can also overwrite existing rows. Individual rows are then patched by id for speed
 * ratio, curve membership and cornering status. Rows are read back per track, sorted by timestamp,
 * or counted. Every write runs in its own transaction on the shared RoomDatabase. The two insert
 * adapters bind identical columns and differ only in the conflict clause. The three update
 * statements are built once, then acquired and released around each call.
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

import com.evmebex.models.tracking.TrackData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TrackDataDao_Impl implements TrackDataDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<TrackData> insertionAdapter;

  /**
   * Binds exactly like insertionAdapter, but its INSERT OR REPLACE deletes a row that conflicts on
   * a key and writes the new one in its place.
   */
  private final EntityInsertionAdapter<TrackData> insertOrReplaceAdapter;

  /**
   * Each SharedSQLiteStatement must be released after use, or later calls cannot reuse the cached
   * statement.
   */
  private final SharedSQLiteStatement updateSpeedRatioStatement;

  private final SharedSQLiteStatement updateCorneringStatusStatement;

  private final SharedSQLiteStatement updateCurveIDStatement;

  public TrackDataDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<TrackData>(db) {
      @Override
      public String createQuery() {
        // The 26 placeholders follow the column list in order, and bind below depends on that
        // order. nullif(?, 0) sends an id of 0 as NULL, while any non-zero id is stored as given.
        // OR ABORT makes a key clash throw.
        return "INSERT OR ABORT INTO `TrackData` (`id`,`fk_id_track`,`latitude`,`longitude`,`accuracy`,`hasBearing`,`hasBearingAccuracy`,`bearingAccuracy`,`bearing`,`speedAccuracy`,`speed`,`hasSpeed`,`hasSpeedAccuracy`,`timestamp`,`gpsTime`,`altitude`,`hasAltitude`,`altitude_srtm_corrected`,`altitude_egm96_corrected`,`speedratio`,`isPartOfCurve`,`corneringstatus`,`leanangle`,`accdrivingdirection`,`json`,`curveID`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackData value) {
        // Index n here must match the n-th column in createQuery; adding or moving a column means
        // renumbering every later bind.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.fk_id_track);
        stmt.bindDouble(3, value.latitude);
        stmt.bindDouble(4, value.longitude);
        stmt.bindDouble(5, value.accuracy);
        final int _tmp;
        // Booleans are stored as 1 or 0, for example hasBearing true becomes 1, and
        // getTrackDataForID maps them back with != 0.
        _tmp = value.hasBearing ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.hasBearingAccuracy ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        stmt.bindDouble(8, value.bearingAccuracy);
        stmt.bindDouble(9, value.bearing);
        stmt.bindDouble(10, value.speedAccuracy);
        stmt.bindDouble(11, value.speed);
        final int _tmp_2;
        _tmp_2 = value.hasSpeed ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.hasSpeedAccuracy ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
        stmt.bindLong(14, value.timestamp);
        stmt.bindLong(15, value.gpsTime);
        stmt.bindDouble(16, value.altitude);
        final int _tmp_4;
        _tmp_4 = value.hasAltitude ? 1 : 0;
        stmt.bindLong(17, _tmp_4);
        // The two corrected altitudes are nullable Doubles, so null is written as SQL NULL instead
        // of being unboxed, which would throw.
        if (value.altitude_srtm_corrected == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindDouble(18, value.altitude_srtm_corrected);
        }
        if (value.altitude_egm96_corrected == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindDouble(19, value.altitude_egm96_corrected);
        }
        stmt.bindDouble(20, value.speedratio);
        final int _tmp_5;
        _tmp_5 = value.isPartOfCurve ? 1 : 0;
        stmt.bindLong(21, _tmp_5);
        stmt.bindLong(22, value.corneringstatus);
        stmt.bindDouble(23, value.leanangle);
        stmt.bindDouble(24, value.accdrivingdirection);
        if (value.json == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.json);
        }
        stmt.bindLong(26, value.curveID);
      }
    };
    this.insertOrReplaceAdapter = new EntityInsertionAdapter<TrackData>(db) {
      @Override
      public String createQuery() {
        // Because nullif maps id 0 to NULL, rows with id 0 are always new inserts. Only rows
        // carrying a non-zero id that already exists are replaced.
        return "INSERT OR REPLACE INTO `TrackData` (`id`,`fk_id_track`,`latitude`,`longitude`,`accuracy`,`hasBearing`,`hasBearingAccuracy`,`bearingAccuracy`,`bearing`,`speedAccuracy`,`speed`,`hasSpeed`,`hasSpeedAccuracy`,`timestamp`,`gpsTime`,`altitude`,`hasAltitude`,`altitude_srtm_corrected`,`altitude_egm96_corrected`,`speedratio`,`isPartOfCurve`,`corneringstatus`,`leanangle`,`accdrivingdirection`,`json`,`curveID`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackData value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.fk_id_track);
        stmt.bindDouble(3, value.latitude);
        stmt.bindDouble(4, value.longitude);
        stmt.bindDouble(5, value.accuracy);
        final int _tmp;
        _tmp = value.hasBearing ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.hasBearingAccuracy ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        stmt.bindDouble(8, value.bearingAccuracy);
        stmt.bindDouble(9, value.bearing);
        stmt.bindDouble(10, value.speedAccuracy);
        stmt.bindDouble(11, value.speed);
        final int _tmp_2;
        _tmp_2 = value.hasSpeed ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.hasSpeedAccuracy ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
        stmt.bindLong(14, value.timestamp);
        stmt.bindLong(15, value.gpsTime);
        stmt.bindDouble(16, value.altitude);
        final int _tmp_4;
        _tmp_4 = value.hasAltitude ? 1 : 0;
        stmt.bindLong(17, _tmp_4);
        if (value.altitude_srtm_corrected == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindDouble(18, value.altitude_srtm_corrected);
        }
        if (value.altitude_egm96_corrected == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindDouble(19, value.altitude_egm96_corrected);
        }
        stmt.bindDouble(20, value.speedratio);
        final int _tmp_5;
        _tmp_5 = value.isPartOfCurve ? 1 : 0;
        stmt.bindLong(21, _tmp_5);
        stmt.bindLong(22, value.corneringstatus);
        stmt.bindDouble(23, value.leanangle);
        stmt.bindDouble(24, value.accdrivingdirection);
        if (value.json == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.json);
        }
        stmt.bindLong(26, value.curveID);
      }
    };
    this.updateSpeedRatioStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Speed ratio, curve flag and curve id are written together in one statement, matched on
        // the row id in the WHERE clause.
        final String query = "UPDATE TrackData SET speedratio = ?, isPartOfCurve=?, curveID=? WHERE id=?";
        return query;
      }
    };
    this.updateCorneringStatusStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String query = "UPDATE TrackData SET corneringstatus = ? WHERE id=?";
        return query;
      }
    };
    this.updateCurveIDStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Changes only the curve flag and curve id and leaves speedratio as it was, unlike
        // updateSpeedRatio.
        final String query = "UPDATE TrackData SET isPartOfCurve=?, curveID=? WHERE id=?";
        return query;
      }
    };
  }

  @Override
  public long addTrackData(final TrackData trackData) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Returns the row id of the new row. An ABORT conflict throws before
      // setTransactionSuccessful, so the transaction rolls back.
      final long _result = this.insertionAdapter.insertAndReturnId(trackData);
      this.db.setTransactionSuccessful();
      return _result;
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void addTrackDatas(final List<TrackData> trackData) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // The whole list goes in under one transaction. If any row hits an ABORT conflict, the
      // exception ends the call and none of the list is kept. An empty list commits without
      // change.
      this.insertionAdapter.insert(trackData);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void insertOrReplace(final List<TrackData> trackData) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Same all-or-nothing transaction as addTrackDatas, but conflicting rows are replaced
      // instead of failing the batch.
      this.insertOrReplaceAdapter.insert(trackData);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void updateSpeedRatio(final long id, final double speedratio, final boolean isPartOfCurve,
      final int curveID) {
    this.db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement stmt = this.updateSpeedRatioStatement.acquire();
    // Arguments are bound in placeholder order (speedratio, isPartOfCurve, curveID, then id for
    // the WHERE clause), which differs from the parameter order of the method.
    int _argIndex = 1;
    stmt.bindDouble(_argIndex, speedratio);
    _argIndex = 2;
    final int _tmp;
    _tmp = isPartOfCurve ? 1 : 0;
    stmt.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    stmt.bindLong(_argIndex, curveID);
    _argIndex = 4;
    stmt.bindLong(_argIndex, id);
    // Binding happens before the transaction starts; only the execution itself is inside it.
    this.db.beginTransaction();
    try {
      // The number of changed rows is discarded, so an id with no matching row is a silent no-op.
      stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      // Released after endTransaction in the finally block, so the statement returns to reuse even
      // when the update throws.
      this.updateSpeedRatioStatement.release(stmt);
    }
  }

  @Override
  public void updateCorneringStatus(final long id, final int corneringstatus) {
    this.db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement stmt = this.updateCorneringStatusStatement.acquire();
    int _argIndex = 1;
    // corneringstatus fills the SET placeholder and id fills the WHERE placeholder.
    stmt.bindLong(_argIndex, corneringstatus);
    _argIndex = 2;
    stmt.bindLong(_argIndex, id);
    this.db.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.updateCorneringStatusStatement.release(stmt);
    }
  }

  @Override
  public void updateCurveID(final long id, final boolean isPartOfCurve, final int curveID) {
    this.db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement stmt = this.updateCurveIDStatement.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = isPartOfCurve ? 1 : 0;
    // Boolean again stored as 1 or 0, followed by curveID and then the row id.
    stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    stmt.bindLong(_argIndex, curveID);
    _argIndex = 3;
    stmt.bindLong(_argIndex, id);
    this.db.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.updateCurveIDStatement.release(stmt);
    }
  }

  @Override
  public List<TrackData> getTrackDataForID(final long id) {
    // Only rows of one track, sorted ascending by timestamp. Rows with equal timestamps come back
    // in no guaranteed order.
    final String sql = "SELECT * FROM TrackData WHERE fk_id_track = ? ORDER BY timestamp";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    this.db.assertNotSuspendingTransaction();
    // The cursor is read directly without copying, and no cancellation signal is passed. It is
    // closed and the pooled query released in the finally block.
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      // Each column index is looked up once before the loop. A column missing from the table makes
      // getColumnIndexOrThrow throw instead of reading wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFkIdTrack = CursorUtil.getColumnIndexOrThrow(_cursor, "fk_id_track");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfHasBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "hasBearing");
      final int _cursorIndexOfHasBearingAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "hasBearingAccuracy");
      final int _cursorIndexOfBearingAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "bearingAccuracy");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      final int _cursorIndexOfSpeedAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "speedAccuracy");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfHasSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "hasSpeed");
      final int _cursorIndexOfHasSpeedAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "hasSpeedAccuracy");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfGpsTime = CursorUtil.getColumnIndexOrThrow(_cursor, "gpsTime");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfHasAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAltitude");
      final int _cursorIndexOfAltitudeSrtmCorrected = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude_srtm_corrected");
      final int _cursorIndexOfAltitudeEgm96Corrected = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude_egm96_corrected");
      final int _cursorIndexOfSpeedratio = CursorUtil.getColumnIndexOrThrow(_cursor, "speedratio");
      final int _cursorIndexOfIsPartOfCurve = CursorUtil.getColumnIndexOrThrow(_cursor, "isPartOfCurve");
      final int _cursorIndexOfCorneringstatus = CursorUtil.getColumnIndexOrThrow(_cursor, "corneringstatus");
      final int _cursorIndexOfLeanangle = CursorUtil.getColumnIndexOrThrow(_cursor, "leanangle");
      final int _cursorIndexOfAccdrivingdirection = CursorUtil.getColumnIndexOrThrow(_cursor, "accdrivingdirection");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final int _cursorIndexOfCurveID = CursorUtil.getColumnIndexOrThrow(_cursor, "curveID");
      // Sized from the row count so the list does not grow while filling. No rows give an empty
      // list, never null.
      final List<TrackData> _result = new ArrayList<TrackData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TrackData _item;
        _item = new TrackData();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.fk_id_track = _cursor.getLong(_cursorIndexOfFkIdTrack);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        // accuracy, the bearing values and the speed values are read with getFloat, while
        // coordinates, altitude and the ratio values use getDouble.
        _item.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasBearing);
        // Any non-zero stored value reads as true, so 1 becomes true and 0 becomes false.
        _item.hasBearing = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasBearingAccuracy);
        _item.hasBearingAccuracy = _tmp_1 != 0;
        _item.bearingAccuracy = _cursor.getFloat(_cursorIndexOfBearingAccuracy);
        _item.bearing = _cursor.getFloat(_cursorIndexOfBearing);
        _item.speedAccuracy = _cursor.getFloat(_cursorIndexOfSpeedAccuracy);
        _item.speed = _cursor.getFloat(_cursorIndexOfSpeed);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfHasSpeed);
        _item.hasSpeed = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfHasSpeedAccuracy);
        _item.hasSpeedAccuracy = _tmp_3 != 0;
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.gpsTime = _cursor.getLong(_cursorIndexOfGpsTime);
        _item.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfHasAltitude);
        _item.hasAltitude = _tmp_4 != 0;
        // isNull is checked first because getDouble on a NULL column would not return null into
        // the Double field.
        if (_cursor.isNull(_cursorIndexOfAltitudeSrtmCorrected)) {
          _item.altitude_srtm_corrected = null;
        } else {
          _item.altitude_srtm_corrected = _cursor.getDouble(_cursorIndexOfAltitudeSrtmCorrected);
        }
        if (_cursor.isNull(_cursorIndexOfAltitudeEgm96Corrected)) {
          _item.altitude_egm96_corrected = null;
        } else {
          _item.altitude_egm96_corrected = _cursor.getDouble(_cursorIndexOfAltitudeEgm96Corrected);
        }
        _item.speedratio = _cursor.getDouble(_cursorIndexOfSpeedratio);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsPartOfCurve);
        _item.isPartOfCurve = _tmp_5 != 0;
        _item.corneringstatus = _cursor.getInt(_cursorIndexOfCorneringstatus);
        _item.leanangle = _cursor.getDouble(_cursorIndexOfLeanangle);
        _item.accdrivingdirection = _cursor.getDouble(_cursorIndexOfAccdrivingdirection);
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _item.json = null;
        } else {
          _item.json = _cursor.getString(_cursorIndexOfJson);
        }
        _item.curveID = _cursor.getInt(_cursorIndexOfCurveID);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCountTrackDataForID(final long id) {
    // Counts the rows of one track without loading them.
    final String sql = "SELECT COUNT(*) FROM TrackData WHERE fk_id_track = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields one row even when nothing matches, giving 0. The else branch only covers a
      // cursor with no rows at all.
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

  /**
   * Neither DAO maps any column through a type converter, so the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
