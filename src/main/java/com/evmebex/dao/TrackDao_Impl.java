/*
 * Implements TrackDao on a RoomDatabase by mapping each of the 31 Track fields to a column of the
 * Track table by hand. The constructor builds three adapters that hold the INSERT, DELETE and
 * UPDATE text and bind a Track's fields to their placeholders. The write methods run those
 * adapters inside a transaction. The two readers bind a RoomSQLiteQuery, walk the cursor and copy
 * each column back into a new Track. Booleans are stored as 0/1 integers, and nullable strings and
 * the curvecount Integer become SQL NULL. The column order in the SQL text, the bind indices and
 * the cursor reads must be changed together.
 */
package com.evmebex.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.guava.GuavaRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evmebex.models.tracking.Track;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TrackDao_Impl implements TrackDao {
  // The database shared by all three adapters and both query methods; every transaction and cursor
  // below is opened on it.
  private final RoomDatabase __db;

  // Holds the INSERT statement and binds a Track's 31 fields to its 31 placeholders; used only by
  // addTrack.
  private final EntityInsertionAdapter<Track> __insertionAdapterOfTrack;

  // Deletes by id alone; every other field of the Track handed in is ignored.
  private final EntityDeletionOrUpdateAdapter<Track> __deletionAdapterOfTrack;

  // Rewrites every column, id included, of the row whose id matches the Track's id; used only by
  // updateTrack.
  private final EntityDeletionOrUpdateAdapter<Track> __updateAdapterOfTrack;

  public TrackDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insertion adapter; its column list and bind order must match one-to-one, or values land in
    // the wrong columns.
    this.__insertionAdapterOfTrack = new EntityInsertionAdapter<Track>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict, such as an id that already exists, fail the
        // statement with an exception. nullif(?, 0) turns an id of 0 into NULL so SQLite picks the
        // key: a new Track with id 0 gets the next free id, while a Track with id 42 is stored as
        // 42 and fails if 42 is taken.
        return "INSERT OR ABORT INTO `Track` (`id`,`timestampStart`,`timestampStop`,`finished`,`routename`,`startAdress`,`stopAddress`,`id_server`,`email_user`,`deleted_by_user`,`flag_dirty`,`version`,`noRiderSkillYet`,`speedRatioCalculating`,`speedRatioAvailable`,`countryNotSupported`,`countryOnlyPartiallySupported`,`countrySupportedVersion`,`curvebehaviourversion`,`corneringstatus`,`calculatedWithDefault`,`leananglesupported`,`sensoravailable`,`sensorsynced`,`leanangleversion`,`vcodeapp`,`json`,`curvecount`,`devicemodel`,`deviceversion`,`devicebrand`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Track value) {
        // Placeholder 1 is the argument of nullif, so the raw id is bound here and the SQL decides
        // whether it becomes NULL.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.timestampStart);
        stmt.bindLong(3, value.timestampStop);
        final int _tmp;
        // finished is stored as 1 or 0; the list query's finished = 1 only matches rows written
        // true here.
        _tmp = value.finished ? 1 : 0;
        stmt.bindLong(4, _tmp);
        // bindString does not accept null, so each reference-typed string is checked and stored as
        // SQL NULL when absent.
        if (value.routename == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.routename);
        }
        if (value.startAdress == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.startAdress);
        }
        if (value.stopAddress == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.stopAddress);
        }
        // id_server is a primitive long, so it is always bound as a number and never NULL.
        stmt.bindLong(8, value.id_server);
        if (value.email_user == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.email_user);
        }
        final int _tmp_1;
        // Stored 0/1; the list query keeps only rows with deleted_by_user = 0, so a true here
        // hides the track from that list.
        _tmp_1 = value.deleted_by_user ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.flag_dirty ? 1 : 0;
        stmt.bindLong(11, _tmp_2);
        stmt.bindLong(12, value.version);
        final int _tmp_3;
        _tmp_3 = value.noRiderSkillYet ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.speedRatioCalculating ? 1 : 0;
        stmt.bindLong(14, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.speedRatioAvailable ? 1 : 0;
        stmt.bindLong(15, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.countryNotSupported ? 1 : 0;
        stmt.bindLong(16, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.countryOnlyPartiallySupported ? 1 : 0;
        stmt.bindLong(17, _tmp_7);
        // These three int fields are primitives and go in directly, with no null check.
        stmt.bindLong(18, value.countrySupportedVersion);
        stmt.bindLong(19, value.curvebehaviourversion);
        stmt.bindLong(20, value.corneringstatus);
        final int _tmp_8;
        _tmp_8 = value.calculatedWithDefault ? 1 : 0;
        stmt.bindLong(21, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.leananglesupported ? 1 : 0;
        stmt.bindLong(22, _tmp_9);
        final int _tmp_10;
        _tmp_10 = value.sensoravailable ? 1 : 0;
        stmt.bindLong(23, _tmp_10);
        final int _tmp_11;
        _tmp_11 = value.sensorsynced ? 1 : 0;
        stmt.bindLong(24, _tmp_11);
        stmt.bindLong(25, value.leanangleversion);
        stmt.bindLong(26, value.vcodeapp);
        if (value.json == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.json);
        }
        // curvecount is an Integer, so it is null-checked before being unboxed into bindLong; a
        // missing count stays NULL rather than becoming 0.
        if (value.curvecount == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindLong(28, value.curvecount);
        }
        if (value.devicemodel == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.devicemodel);
        }
        if (value.deviceversion == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.deviceversion);
        }
        if (value.devicebrand == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.devicebrand);
        }
      }
    };
    // Deletion adapter: a single placeholder for the key, bound from the Track's id.
    this.__deletionAdapterOfTrack = new EntityDeletionOrUpdateAdapter<Track>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Track` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Track value) {
        // A Track whose id matches no row deletes nothing and raises no error.
        stmt.bindLong(1, value.id);
      }
    };
    // Update adapter; its SET list has the same 31 columns in the same order as the INSERT, plus
    // the id in the WHERE clause.
    this.__updateAdapterOfTrack = new EntityDeletionOrUpdateAdapter<Track>(__db) {
      @Override
      public String createQuery() {
        // 32 placeholders: 1 to 31 for the SET list and 32 for the WHERE id. OR ABORT fails the
        // statement on a constraint conflict instead of ignoring it.
        return "UPDATE OR ABORT `Track` SET `id` = ?,`timestampStart` = ?,`timestampStop` = ?,`finished` = ?,`routename` = ?,`startAdress` = ?,`stopAddress` = ?,`id_server` = ?,`email_user` = ?,`deleted_by_user` = ?,`flag_dirty` = ?,`version` = ?,`noRiderSkillYet` = ?,`speedRatioCalculating` = ?,`speedRatioAvailable` = ?,`countryNotSupported` = ?,`countryOnlyPartiallySupported` = ?,`countrySupportedVersion` = ?,`curvebehaviourversion` = ?,`corneringstatus` = ?,`calculatedWithDefault` = ?,`leananglesupported` = ?,`sensoravailable` = ?,`sensorsynced` = ?,`leanangleversion` = ?,`vcodeapp` = ?,`json` = ?,`curvecount` = ?,`devicemodel` = ?,`deviceversion` = ?,`devicebrand` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Track value) {
        // Unlike the insert, id is bound without nullif, so SET id = ? writes back the same id
        // that placeholder 32 matches and the key is left unchanged.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.timestampStart);
        stmt.bindLong(3, value.timestampStop);
        final int _tmp;
        _tmp = value.finished ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.routename == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.routename);
        }
        if (value.startAdress == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.startAdress);
        }
        if (value.stopAddress == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.stopAddress);
        }
        stmt.bindLong(8, value.id_server);
        if (value.email_user == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.email_user);
        }
        final int _tmp_1;
        _tmp_1 = value.deleted_by_user ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.flag_dirty ? 1 : 0;
        stmt.bindLong(11, _tmp_2);
        stmt.bindLong(12, value.version);
        final int _tmp_3;
        _tmp_3 = value.noRiderSkillYet ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.speedRatioCalculating ? 1 : 0;
        stmt.bindLong(14, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.speedRatioAvailable ? 1 : 0;
        stmt.bindLong(15, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.countryNotSupported ? 1 : 0;
        stmt.bindLong(16, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.countryOnlyPartiallySupported ? 1 : 0;
        stmt.bindLong(17, _tmp_7);
        stmt.bindLong(18, value.countrySupportedVersion);
        stmt.bindLong(19, value.curvebehaviourversion);
        stmt.bindLong(20, value.corneringstatus);
        final int _tmp_8;
        _tmp_8 = value.calculatedWithDefault ? 1 : 0;
        stmt.bindLong(21, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.leananglesupported ? 1 : 0;
        stmt.bindLong(22, _tmp_9);
        final int _tmp_10;
        _tmp_10 = value.sensoravailable ? 1 : 0;
        stmt.bindLong(23, _tmp_10);
        final int _tmp_11;
        _tmp_11 = value.sensorsynced ? 1 : 0;
        stmt.bindLong(24, _tmp_11);
        stmt.bindLong(25, value.leanangleversion);
        stmt.bindLong(26, value.vcodeapp);
        if (value.json == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.json);
        }
        // Same null handling as the insert: a null curvecount writes NULL over whatever count the
        // row held before.
        if (value.curvecount == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindLong(28, value.curvecount);
        }
        if (value.devicemodel == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.devicemodel);
        }
        if (value.deviceversion == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.deviceversion);
        }
        if (value.devicebrand == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.devicebrand);
        }
        // The WHERE clause uses the same id as placeholder 1. If no row has this id, no row
        // changes and no error is raised.
        stmt.bindLong(32, value.id);
      }
    };
  }

  // Returns the id of the inserted row: the id SQLite assigned when the Track's id was 0,
  // otherwise the given id.
  @Override
  public long addTrack(final Track track) {
    // Room check that rejects this blocking call when it is made from inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // setTransactionSuccessful must come before endTransaction for the insert to commit. If
    // insertAndReturnId throws, for example on an existing id, finally ends the transaction
    // without it, the insert is rolled back and the exception propagates.
    try {
      long _result = __insertionAdapterOfTrack.insertAndReturnId(track);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTrack(final Track track) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // The same transaction pattern as addTrack: an exception from handle leaves the delete
    // uncommitted.
    try {
      __deletionAdapterOfTrack.handle(track);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTrack(final Track track) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // A Track with no matching row updates nothing and still commits; the changed-row count that
    // handle returns is discarded.
    try {
      __updateAdapterOfTrack.handle(track);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Track getTrackForID(final long id) {
    // Same SQL as the interface's query. acquire takes a pooled statement with one argument slot,
    // which release in finally hands back to the pool.
    final String _sql = "SELECT * FROM Track WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // Runs synchronously on the caller's thread. false asks for no in-memory copy of the cursor,
    // and null means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, so the column order of SELECT * does not
      // matter. A missing column throws IllegalArgumentException before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestampStart = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampStart");
      final int _cursorIndexOfTimestampStop = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampStop");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfRoutename = CursorUtil.getColumnIndexOrThrow(_cursor, "routename");
      final int _cursorIndexOfStartAdress = CursorUtil.getColumnIndexOrThrow(_cursor, "startAdress");
      final int _cursorIndexOfStopAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "stopAddress");
      final int _cursorIndexOfIdServer = CursorUtil.getColumnIndexOrThrow(_cursor, "id_server");
      final int _cursorIndexOfEmailUser = CursorUtil.getColumnIndexOrThrow(_cursor, "email_user");
      final int _cursorIndexOfDeletedByUser = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_by_user");
      final int _cursorIndexOfFlagDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "flag_dirty");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfNoRiderSkillYet = CursorUtil.getColumnIndexOrThrow(_cursor, "noRiderSkillYet");
      final int _cursorIndexOfSpeedRatioCalculating = CursorUtil.getColumnIndexOrThrow(_cursor, "speedRatioCalculating");
      final int _cursorIndexOfSpeedRatioAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "speedRatioAvailable");
      final int _cursorIndexOfCountryNotSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "countryNotSupported");
      final int _cursorIndexOfCountryOnlyPartiallySupported = CursorUtil.getColumnIndexOrThrow(_cursor, "countryOnlyPartiallySupported");
      final int _cursorIndexOfCountrySupportedVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "countrySupportedVersion");
      final int _cursorIndexOfCurvebehaviourversion = CursorUtil.getColumnIndexOrThrow(_cursor, "curvebehaviourversion");
      final int _cursorIndexOfCorneringstatus = CursorUtil.getColumnIndexOrThrow(_cursor, "corneringstatus");
      final int _cursorIndexOfCalculatedWithDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "calculatedWithDefault");
      final int _cursorIndexOfLeananglesupported = CursorUtil.getColumnIndexOrThrow(_cursor, "leananglesupported");
      final int _cursorIndexOfSensoravailable = CursorUtil.getColumnIndexOrThrow(_cursor, "sensoravailable");
      final int _cursorIndexOfSensorsynced = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorsynced");
      final int _cursorIndexOfLeanangleversion = CursorUtil.getColumnIndexOrThrow(_cursor, "leanangleversion");
      final int _cursorIndexOfVcodeapp = CursorUtil.getColumnIndexOrThrow(_cursor, "vcodeapp");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final int _cursorIndexOfCurvecount = CursorUtil.getColumnIndexOrThrow(_cursor, "curvecount");
      final int _cursorIndexOfDevicemodel = CursorUtil.getColumnIndexOrThrow(_cursor, "devicemodel");
      final int _cursorIndexOfDeviceversion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceversion");
      final int _cursorIndexOfDevicebrand = CursorUtil.getColumnIndexOrThrow(_cursor, "devicebrand");
      final Track _result;
      // Only the first row is read; the lookup is by id, so at most one is expected. An empty
      // result returns null, not an exception.
      if(_cursor.moveToFirst()) {
        _result = new Track();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.timestampStart = _cursor.getLong(_cursorIndexOfTimestampStart);
        _result.timestampStop = _cursor.getLong(_cursorIndexOfTimestampStop);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFinished);
        // Any non-zero stored value reads as true, so a stored 1 or 2 both give finished = true.
        _result.finished = _tmp != 0;
        // Each nullable column is tested with isNull first, so a stored NULL is assigned as an
        // explicit null.
        if (_cursor.isNull(_cursorIndexOfRoutename)) {
          _result.routename = null;
        } else {
          _result.routename = _cursor.getString(_cursorIndexOfRoutename);
        }
        if (_cursor.isNull(_cursorIndexOfStartAdress)) {
          _result.startAdress = null;
        } else {
          _result.startAdress = _cursor.getString(_cursorIndexOfStartAdress);
        }
        if (_cursor.isNull(_cursorIndexOfStopAddress)) {
          _result.stopAddress = null;
        } else {
          _result.stopAddress = _cursor.getString(_cursorIndexOfStopAddress);
        }
        // Primitive fields are read without a null check, so they rely on the row holding a
        // number.
        _result.id_server = _cursor.getLong(_cursorIndexOfIdServer);
        if (_cursor.isNull(_cursorIndexOfEmailUser)) {
          _result.email_user = null;
        } else {
          _result.email_user = _cursor.getString(_cursorIndexOfEmailUser);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDeletedByUser);
        _result.deleted_by_user = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfFlagDirty);
        _result.flag_dirty = _tmp_2 != 0;
        _result.version = _cursor.getInt(_cursorIndexOfVersion);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfNoRiderSkillYet);
        _result.noRiderSkillYet = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSpeedRatioCalculating);
        _result.speedRatioCalculating = _tmp_4 != 0;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfSpeedRatioAvailable);
        _result.speedRatioAvailable = _tmp_5 != 0;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfCountryNotSupported);
        _result.countryNotSupported = _tmp_6 != 0;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfCountryOnlyPartiallySupported);
        _result.countryOnlyPartiallySupported = _tmp_7 != 0;
        _result.countrySupportedVersion = _cursor.getInt(_cursorIndexOfCountrySupportedVersion);
        _result.curvebehaviourversion = _cursor.getInt(_cursorIndexOfCurvebehaviourversion);
        _result.corneringstatus = _cursor.getInt(_cursorIndexOfCorneringstatus);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfCalculatedWithDefault);
        _result.calculatedWithDefault = _tmp_8 != 0;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfLeananglesupported);
        _result.leananglesupported = _tmp_9 != 0;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfSensoravailable);
        _result.sensoravailable = _tmp_10 != 0;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfSensorsynced);
        _result.sensorsynced = _tmp_11 != 0;
        _result.leanangleversion = _cursor.getInt(_cursorIndexOfLeanangleversion);
        _result.vcodeapp = _cursor.getInt(_cursorIndexOfVcodeapp);
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _result.json = null;
        } else {
          _result.json = _cursor.getString(_cursorIndexOfJson);
        }
        // Without this check a NULL curvecount would be read through getInt, and a missing count
        // could not be told apart from a real 0.
        if (_cursor.isNull(_cursorIndexOfCurvecount)) {
          _result.curvecount = null;
        } else {
          _result.curvecount = _cursor.getInt(_cursorIndexOfCurvecount);
        }
        if (_cursor.isNull(_cursorIndexOfDevicemodel)) {
          _result.devicemodel = null;
        } else {
          _result.devicemodel = _cursor.getString(_cursorIndexOfDevicemodel);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceversion)) {
          _result.deviceversion = null;
        } else {
          _result.deviceversion = _cursor.getString(_cursorIndexOfDeviceversion);
        }
        if (_cursor.isNull(_cursorIndexOfDevicebrand)) {
          _result.devicebrand = null;
        } else {
          _result.devicebrand = _cursor.getString(_cursorIndexOfDevicebrand);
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

  // Returns a future that runs the query once on Room's query executor and completes with the
  // list; later changes to the table do not update it.
  @Override
  public ListenableFuture<List<Track>> getTracksLiveDataFinishedForUser(final String email) {
    final String _sql = "SELECT * FROM Track WHERE finished = 1 AND deleted_by_user = 0 AND email_user = ? ORDER BY timestampStart DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null email binds SQL NULL, and email_user = NULL is never true in SQL. So a null email
    // yields an empty list, not the tracks that have no email.
    if (email == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, email);
    }
    // The same signal goes to the query and to the future, so cancelling the future can interrupt
    // a query that is already running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the callable does not run inside a transaction. The statement and signal passed
    // after the callable tie its lifetime to the future.
    return GuavaRoom.createListenableFuture(__db, false, new Callable<List<Track>>() {
      @Override
      public List<Track> call() throws Exception {
        // The cursor is opened inside call, so it is created and closed on the executor thread,
        // not the caller's.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          // Same name-based column lookup as getTrackForID; a missing column makes the future fail
          // with the exception.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTimestampStart = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampStart");
          final int _cursorIndexOfTimestampStop = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampStop");
          final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
          final int _cursorIndexOfRoutename = CursorUtil.getColumnIndexOrThrow(_cursor, "routename");
          final int _cursorIndexOfStartAdress = CursorUtil.getColumnIndexOrThrow(_cursor, "startAdress");
          final int _cursorIndexOfStopAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "stopAddress");
          final int _cursorIndexOfIdServer = CursorUtil.getColumnIndexOrThrow(_cursor, "id_server");
          final int _cursorIndexOfEmailUser = CursorUtil.getColumnIndexOrThrow(_cursor, "email_user");
          final int _cursorIndexOfDeletedByUser = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_by_user");
          final int _cursorIndexOfFlagDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "flag_dirty");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfNoRiderSkillYet = CursorUtil.getColumnIndexOrThrow(_cursor, "noRiderSkillYet");
          final int _cursorIndexOfSpeedRatioCalculating = CursorUtil.getColumnIndexOrThrow(_cursor, "speedRatioCalculating");
          final int _cursorIndexOfSpeedRatioAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "speedRatioAvailable");
          final int _cursorIndexOfCountryNotSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "countryNotSupported");
          final int _cursorIndexOfCountryOnlyPartiallySupported = CursorUtil.getColumnIndexOrThrow(_cursor, "countryOnlyPartiallySupported");
          final int _cursorIndexOfCountrySupportedVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "countrySupportedVersion");
          final int _cursorIndexOfCurvebehaviourversion = CursorUtil.getColumnIndexOrThrow(_cursor, "curvebehaviourversion");
          final int _cursorIndexOfCorneringstatus = CursorUtil.getColumnIndexOrThrow(_cursor, "corneringstatus");
          final int _cursorIndexOfCalculatedWithDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "calculatedWithDefault");
          final int _cursorIndexOfLeananglesupported = CursorUtil.getColumnIndexOrThrow(_cursor, "leananglesupported");
          final int _cursorIndexOfSensoravailable = CursorUtil.getColumnIndexOrThrow(_cursor, "sensoravailable");
          final int _cursorIndexOfSensorsynced = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorsynced");
          final int _cursorIndexOfLeanangleversion = CursorUtil.getColumnIndexOrThrow(_cursor, "leanangleversion");
          final int _cursorIndexOfVcodeapp = CursorUtil.getColumnIndexOrThrow(_cursor, "vcodeapp");
          final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
          final int _cursorIndexOfCurvecount = CursorUtil.getColumnIndexOrThrow(_cursor, "curvecount");
          final int _cursorIndexOfDevicemodel = CursorUtil.getColumnIndexOrThrow(_cursor, "devicemodel");
          final int _cursorIndexOfDeviceversion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceversion");
          final int _cursorIndexOfDevicebrand = CursorUtil.getColumnIndexOrThrow(_cursor, "devicebrand");
          // Capacity is taken from the row count. An empty cursor skips the loop and completes the
          // future with an empty list, never null.
          final List<Track> _result = new ArrayList<Track>(_cursor.getCount());
          // Rows are added in cursor order, so the SQL's ORDER BY holds: tracks that started at
          // 200 and at 100 come back as [200, 100].
          while(_cursor.moveToNext()) {
            final Track _item;
            _item = new Track();
            // Same column-to-field mapping as getTrackForID; a change to one mapping must be made
            // in the other as well.
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.timestampStart = _cursor.getLong(_cursorIndexOfTimestampStart);
            _item.timestampStop = _cursor.getLong(_cursorIndexOfTimestampStop);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFinished);
            _item.finished = _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfRoutename)) {
              _item.routename = null;
            } else {
              _item.routename = _cursor.getString(_cursorIndexOfRoutename);
            }
            if (_cursor.isNull(_cursorIndexOfStartAdress)) {
              _item.startAdress = null;
            } else {
              _item.startAdress = _cursor.getString(_cursorIndexOfStartAdress);
            }
            if (_cursor.isNull(_cursorIndexOfStopAddress)) {
              _item.stopAddress = null;
            } else {
              _item.stopAddress = _cursor.getString(_cursorIndexOfStopAddress);
            }
            _item.id_server = _cursor.getLong(_cursorIndexOfIdServer);
            if (_cursor.isNull(_cursorIndexOfEmailUser)) {
              _item.email_user = null;
            } else {
              _item.email_user = _cursor.getString(_cursorIndexOfEmailUser);
            }
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDeletedByUser);
            _item.deleted_by_user = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFlagDirty);
            _item.flag_dirty = _tmp_2 != 0;
            _item.version = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfNoRiderSkillYet);
            _item.noRiderSkillYet = _tmp_3 != 0;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSpeedRatioCalculating);
            _item.speedRatioCalculating = _tmp_4 != 0;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfSpeedRatioAvailable);
            _item.speedRatioAvailable = _tmp_5 != 0;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfCountryNotSupported);
            _item.countryNotSupported = _tmp_6 != 0;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfCountryOnlyPartiallySupported);
            _item.countryOnlyPartiallySupported = _tmp_7 != 0;
            _item.countrySupportedVersion = _cursor.getInt(_cursorIndexOfCountrySupportedVersion);
            _item.curvebehaviourversion = _cursor.getInt(_cursorIndexOfCurvebehaviourversion);
            _item.corneringstatus = _cursor.getInt(_cursorIndexOfCorneringstatus);
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfCalculatedWithDefault);
            _item.calculatedWithDefault = _tmp_8 != 0;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfLeananglesupported);
            _item.leananglesupported = _tmp_9 != 0;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfSensoravailable);
            _item.sensoravailable = _tmp_10 != 0;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfSensorsynced);
            _item.sensorsynced = _tmp_11 != 0;
            _item.leanangleversion = _cursor.getInt(_cursorIndexOfLeanangleversion);
            _item.vcodeapp = _cursor.getInt(_cursorIndexOfVcodeapp);
            if (_cursor.isNull(_cursorIndexOfJson)) {
              _item.json = null;
            } else {
              _item.json = _cursor.getString(_cursorIndexOfJson);
            }
            // As in the single-row read, isNull keeps a missing curvecount as null instead of 0.
            if (_cursor.isNull(_cursorIndexOfCurvecount)) {
              _item.curvecount = null;
            } else {
              _item.curvecount = _cursor.getInt(_cursorIndexOfCurvecount);
            }
            if (_cursor.isNull(_cursorIndexOfDevicemodel)) {
              _item.devicemodel = null;
            } else {
              _item.devicemodel = _cursor.getString(_cursorIndexOfDevicemodel);
            }
            if (_cursor.isNull(_cursorIndexOfDeviceversion)) {
              _item.deviceversion = null;
            } else {
              _item.deviceversion = _cursor.getString(_cursorIndexOfDeviceversion);
            }
            if (_cursor.isNull(_cursorIndexOfDevicebrand)) {
              _item.devicebrand = null;
            } else {
              _item.devicebrand = _cursor.getString(_cursorIndexOfDevicebrand);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The true passed with _statement tells GuavaRoom to
          // release the pooled statement itself once the future finishes.
          _cursor.close();
        }
      }
    }, _statement, true, _cancellationSignal);
  }

  // Empty because every Track field maps directly to a SQLite type, with booleans converted to 0/1
  // inline, so no TypeConverter class is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
