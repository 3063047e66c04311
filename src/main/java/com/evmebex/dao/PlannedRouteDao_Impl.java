/*
 * Persists PlannedRoute rows in a SQLite table through a RoomDatabase and maps them back into
 * PlannedRoute objects. The constructor builds three statement adapters once, one each for insert,
 * delete and update. Each write method wraps one adapter call in its own transaction. Each read
 * method binds its filter and runs a SELECT of every column, then looks up column positions by
 * name. It copies each row into a new PlannedRoute, turning stored integers into booleans and SQL
 * NULL into Java null. Every query closes its cursor and releases its pooled statement in a
 * finally block, so what it returns no longer depends on the database.
 */
package com.evmebex.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evmebex.models.planned.PlannedRoute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PlannedRouteDao_Impl implements PlannedRouteDao {
  // Database used by all three adapters and every query; the write methods open and end their
  // transactions on it, and the reads run on it directly without a transaction.
  private final RoomDatabase __db;

  // Supplies the insert statement; the order in which its bind method fills slots must match the
  // column list in its SQL.
  private final EntityInsertionAdapter<PlannedRoute> __insertionAdapterOfPlannedRoute;

  // Deletes a row by matching on id alone.
  private final EntityDeletionOrUpdateAdapter<PlannedRoute> __deletionAdapterOfPlannedRoute;

  // Rewrites every column of the row whose id matches the object's id.
  private final EntityDeletionOrUpdateAdapter<PlannedRoute> __updateAdapterOfPlannedRoute;

  // Builds the three write adapters against the given database; no query setup is needed here
  // because each read acquires its own statement when called.
  public PlannedRouteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlannedRoute = new EntityInsertionAdapter<PlannedRoute>(__db) {
      @Override
      public String createQuery() {
        // The id passes through nullif(?, 0), so a route whose id is still 0 is sent as NULL for
        // the table to fill in, while any other id is stored as given; OR ABORT makes a constraint
        // conflict fail with an exception instead of replacing or skipping the row.
        return "INSERT OR ABORT INTO `PlannedRoute` (`id`,`filenamemap`,`deleted`,`routename`,`routenamedirty`,`email`,`timestampcreated`,`durationms`,`distancemeters`,`syncedtoserver`,`emailandtimestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlannedRoute value) {
        // Slots 1 to 11 follow the column order in the SQL above; changing the order on one side
        // only would store values in the wrong columns.
        stmt.bindLong(1, value.id);
        // A null text field is bound as SQL NULL explicitly rather than passed to bindString.
        if (value.filenamemap == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.filenamemap);
        }
        final int _tmp;
        // Booleans are stored as 1 or 0; the read methods treat any nonzero stored value as true.
        _tmp = value.deleted ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.routename == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.routename);
        }
        final int _tmp_1;
        _tmp_1 = value.routenamedirty ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        if (value.email == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.email);
        }
        // Timestamp, duration and distance are stored unchanged as 64-bit integers.
        stmt.bindLong(7, value.timestampcreated);
        stmt.bindLong(8, value.durationms);
        stmt.bindLong(9, value.distancemeters);
        final int _tmp_2;
        _tmp_2 = value.syncedtoserver ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        if (value.emailandtimestamp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.emailandtimestamp);
        }
      }
    };
    this.__deletionAdapterOfPlannedRoute = new EntityDeletionOrUpdateAdapter<PlannedRoute>(__db) {
      @Override
      public String createQuery() {
        // Only the id identifies the row, so the other fields of the passed route are ignored; a
        // route whose id matches no row deletes nothing and raises no error.
        return "DELETE FROM `PlannedRoute` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlannedRoute value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfPlannedRoute = new EntityDeletionOrUpdateAdapter<PlannedRoute>(__db) {
      @Override
      public String createQuery() {
        // The SET list rewrites every column including id, and the WHERE clause picks the row by
        // id, so the whole stored row is replaced by the object's current field values.
        return "UPDATE OR ABORT `PlannedRoute` SET `id` = ?,`filenamemap` = ?,`deleted` = ?,`routename` = ?,`routenamedirty` = ?,`email` = ?,`timestampcreated` = ?,`durationms` = ?,`distancemeters` = ?,`syncedtoserver` = ?,`emailandtimestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlannedRoute value) {
        stmt.bindLong(1, value.id);
        if (value.filenamemap == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.filenamemap);
        }
        final int _tmp;
        _tmp = value.deleted ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.routename == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.routename);
        }
        final int _tmp_1;
        _tmp_1 = value.routenamedirty ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        if (value.email == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.email);
        }
        stmt.bindLong(7, value.timestampcreated);
        stmt.bindLong(8, value.durationms);
        stmt.bindLong(9, value.distancemeters);
        final int _tmp_2;
        _tmp_2 = value.syncedtoserver ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        if (value.emailandtimestamp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.emailandtimestamp);
        }
        // Slot 12 is the WHERE id and gets the same value as slot 1, so this update can never
        // change a row's key; if no row has that id nothing is written and no error is raised.
        stmt.bindLong(12, value.id);
      }
    };
  }

  @Override
  public long addPlannedRoute(final PlannedRoute plannedRoute) {
    // Every write follows the same order: the assertion, beginTransaction, the adapter call,
    // setTransactionSuccessful, then endTransaction in finally. If the adapter throws, the
    // transaction ends without the success mark and is rolled back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted row; for a route inserted with id 0 this is the key the
      // database filled in, while the passed object's id field keeps its old value.
      long _result = __insertionAdapterOfPlannedRoute.insertAndReturnId(plannedRoute);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void fullyDeletePlanned(final PlannedRoute plannedRoute) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Removes the row outright, unlike setting the deleted flag that the queries below filter
      // on.
      __deletionAdapterOfPlannedRoute.handle(plannedRoute);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updatePlannedRoute(final PlannedRoute plannedRoute) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Overwrites the row with the same id using every field of the object, so fields left at
      // defaults overwrite stored values too.
      __updateAdapterOfPlannedRoute.handle(plannedRoute);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PlannedRoute> getPlannedRoutesWithoutDeleted(final String email) {
    // Skips soft-deleted rows and rows of other emails and returns the newest first; for example
    // stored timestampcreated values 100, 300, 200 come back as 300, 200, 100.
    final String _sql = "SELECT * FROM PlannedRoute WHERE deleted=0 AND email=? ORDER BY timestampcreated DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null email binds NULL, and email=NULL is never true in SQL, so a null argument returns an
    // empty list rather than routes that have no email.
    if (email == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, email);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws here
      // instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFilenamemap = CursorUtil.getColumnIndexOrThrow(_cursor, "filenamemap");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfRoutename = CursorUtil.getColumnIndexOrThrow(_cursor, "routename");
      final int _cursorIndexOfRoutenamedirty = CursorUtil.getColumnIndexOrThrow(_cursor, "routenamedirty");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfTimestampcreated = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampcreated");
      final int _cursorIndexOfDurationms = CursorUtil.getColumnIndexOrThrow(_cursor, "durationms");
      final int _cursorIndexOfDistancemeters = CursorUtil.getColumnIndexOrThrow(_cursor, "distancemeters");
      final int _cursorIndexOfSyncedtoserver = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedtoserver");
      final int _cursorIndexOfEmailandtimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "emailandtimestamp");
      // The list is presized to the row count; when no rows match, the method returns an empty
      // list, never null.
      final List<PlannedRoute> _result = new ArrayList<PlannedRoute>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PlannedRoute _item;
        _item = new PlannedRoute();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfFilenamemap)) {
          _item.filenamemap = null;
        } else {
          _item.filenamemap = _cursor.getString(_cursorIndexOfFilenamemap);
        }
        final int _tmp;
        // Any nonzero stored value reads as true, matching the 1 or 0 the adapters write.
        _tmp = _cursor.getInt(_cursorIndexOfDeleted);
        _item.deleted = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfRoutename)) {
          _item.routename = null;
        } else {
          _item.routename = _cursor.getString(_cursorIndexOfRoutename);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRoutenamedirty);
        _item.routenamedirty = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _item.email = null;
        } else {
          _item.email = _cursor.getString(_cursorIndexOfEmail);
        }
        _item.timestampcreated = _cursor.getLong(_cursorIndexOfTimestampcreated);
        _item.durationms = _cursor.getLong(_cursorIndexOfDurationms);
        _item.distancemeters = _cursor.getLong(_cursorIndexOfDistancemeters);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSyncedtoserver);
        _item.syncedtoserver = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfEmailandtimestamp)) {
          _item.emailandtimestamp = null;
        } else {
          _item.emailandtimestamp = _cursor.getString(_cursorIndexOfEmailandtimestamp);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released back to the shared pool even if mapping
      // throws; the statement must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PlannedRoute> getPlannedRoutesToSync(final String email) {
    // Selects this email's live routes whose syncedtoserver flag is still 0; there is no ORDER BY,
    // so callers get rows in whatever order SQLite returns them.
    final String _sql = "SELECT * FROM PlannedRoute WHERE deleted=0 AND syncedtoserver=0 AND email=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in the query above, a null email matches no row and gives an empty list.
    if (email == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, email);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFilenamemap = CursorUtil.getColumnIndexOrThrow(_cursor, "filenamemap");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfRoutename = CursorUtil.getColumnIndexOrThrow(_cursor, "routename");
      final int _cursorIndexOfRoutenamedirty = CursorUtil.getColumnIndexOrThrow(_cursor, "routenamedirty");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfTimestampcreated = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampcreated");
      final int _cursorIndexOfDurationms = CursorUtil.getColumnIndexOrThrow(_cursor, "durationms");
      final int _cursorIndexOfDistancemeters = CursorUtil.getColumnIndexOrThrow(_cursor, "distancemeters");
      final int _cursorIndexOfSyncedtoserver = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedtoserver");
      final int _cursorIndexOfEmailandtimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "emailandtimestamp");
      final List<PlannedRoute> _result = new ArrayList<PlannedRoute>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PlannedRoute _item;
        _item = new PlannedRoute();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfFilenamemap)) {
          _item.filenamemap = null;
        } else {
          _item.filenamemap = _cursor.getString(_cursorIndexOfFilenamemap);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDeleted);
        _item.deleted = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfRoutename)) {
          _item.routename = null;
        } else {
          _item.routename = _cursor.getString(_cursorIndexOfRoutename);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRoutenamedirty);
        _item.routenamedirty = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _item.email = null;
        } else {
          _item.email = _cursor.getString(_cursorIndexOfEmail);
        }
        _item.timestampcreated = _cursor.getLong(_cursorIndexOfTimestampcreated);
        _item.durationms = _cursor.getLong(_cursorIndexOfDurationms);
        _item.distancemeters = _cursor.getLong(_cursorIndexOfDistancemeters);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSyncedtoserver);
        _item.syncedtoserver = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfEmailandtimestamp)) {
          _item.emailandtimestamp = null;
        } else {
          _item.emailandtimestamp = _cursor.getString(_cursorIndexOfEmailandtimestamp);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PlannedRoute getPlannedRouteByKey(final String emailandtimestamp) {
    // Looks a route up by its emailandtimestamp value without checking the deleted or synced
    // flags, so soft-deleted routes are returned as well.
    final String _sql = "SELECT * FROM PlannedRoute WHERE emailandtimestamp=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL, which matches nothing, so the method then returns null.
    if (emailandtimestamp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, emailandtimestamp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFilenamemap = CursorUtil.getColumnIndexOrThrow(_cursor, "filenamemap");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfRoutename = CursorUtil.getColumnIndexOrThrow(_cursor, "routename");
      final int _cursorIndexOfRoutenamedirty = CursorUtil.getColumnIndexOrThrow(_cursor, "routenamedirty");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfTimestampcreated = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampcreated");
      final int _cursorIndexOfDurationms = CursorUtil.getColumnIndexOrThrow(_cursor, "durationms");
      final int _cursorIndexOfDistancemeters = CursorUtil.getColumnIndexOrThrow(_cursor, "distancemeters");
      final int _cursorIndexOfSyncedtoserver = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedtoserver");
      final int _cursorIndexOfEmailandtimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "emailandtimestamp");
      final PlannedRoute _result;
      // Only the first row is read; the query has no ORDER BY, so if several rows shared the key,
      // which one is read is not defined.
      if(_cursor.moveToFirst()) {
        _result = new PlannedRoute();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfFilenamemap)) {
          _result.filenamemap = null;
        } else {
          _result.filenamemap = _cursor.getString(_cursorIndexOfFilenamemap);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDeleted);
        _result.deleted = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfRoutename)) {
          _result.routename = null;
        } else {
          _result.routename = _cursor.getString(_cursorIndexOfRoutename);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRoutenamedirty);
        _result.routenamedirty = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _result.email = null;
        } else {
          _result.email = _cursor.getString(_cursorIndexOfEmail);
        }
        _result.timestampcreated = _cursor.getLong(_cursorIndexOfTimestampcreated);
        _result.durationms = _cursor.getLong(_cursorIndexOfDurationms);
        _result.distancemeters = _cursor.getLong(_cursorIndexOfDistancemeters);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSyncedtoserver);
        _result.syncedtoserver = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfEmailandtimestamp)) {
          _result.emailandtimestamp = null;
        } else {
          _result.emailandtimestamp = _cursor.getString(_cursorIndexOfEmailandtimestamp);
        }
      } else {
        // With no matching row the result is null, so callers must check it before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PlannedRoute> getDeletedAndRoutenameDirtyRoutes() {
    // Spans every email, since there is no filter on it, and takes rows with either flag set; a
    // row with both flags set appears once.
    final String _sql = "SELECT * FROM PlannedRoute WHERE routenamedirty=1 OR deleted=1";
    // Acquires the statement with zero arguments because this SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFilenamemap = CursorUtil.getColumnIndexOrThrow(_cursor, "filenamemap");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfRoutename = CursorUtil.getColumnIndexOrThrow(_cursor, "routename");
      final int _cursorIndexOfRoutenamedirty = CursorUtil.getColumnIndexOrThrow(_cursor, "routenamedirty");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfTimestampcreated = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampcreated");
      final int _cursorIndexOfDurationms = CursorUtil.getColumnIndexOrThrow(_cursor, "durationms");
      final int _cursorIndexOfDistancemeters = CursorUtil.getColumnIndexOrThrow(_cursor, "distancemeters");
      final int _cursorIndexOfSyncedtoserver = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedtoserver");
      final int _cursorIndexOfEmailandtimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "emailandtimestamp");
      final List<PlannedRoute> _result = new ArrayList<PlannedRoute>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PlannedRoute _item;
        _item = new PlannedRoute();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfFilenamemap)) {
          _item.filenamemap = null;
        } else {
          _item.filenamemap = _cursor.getString(_cursorIndexOfFilenamemap);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDeleted);
        _item.deleted = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfRoutename)) {
          _item.routename = null;
        } else {
          _item.routename = _cursor.getString(_cursorIndexOfRoutename);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRoutenamedirty);
        _item.routenamedirty = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _item.email = null;
        } else {
          _item.email = _cursor.getString(_cursorIndexOfEmail);
        }
        _item.timestampcreated = _cursor.getLong(_cursorIndexOfTimestampcreated);
        _item.durationms = _cursor.getLong(_cursorIndexOfDurationms);
        _item.distancemeters = _cursor.getLong(_cursorIndexOfDistancemeters);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSyncedtoserver);
        _item.syncedtoserver = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfEmailandtimestamp)) {
          _item.emailandtimestamp = null;
        } else {
          _item.emailandtimestamp = _cursor.getString(_cursorIndexOfEmailandtimestamp);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every PlannedRoute column is read and written as a long, a
  // string or a boolean stored as an integer, so none needs a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
