/*
 * Stores PlannedWaypoint rows and reads back the waypoints of one planned route in order. One
 * insert adapter, built in the constructor, serves both the single and the batch insert, and each
 * insert runs inside its own transaction. The query binds the route id and maps each row into a
 * new PlannedWaypoint. It always closes its cursor and releases its statement.
 */
package com.evmebex.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evmebex.models.planned.PlannedWaypoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PlannedWaypointDao_Impl implements PlannedWaypointDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PlannedWaypoint> __insertionAdapterOfPlannedWaypoint;

  public PlannedWaypointDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlannedWaypoint = new EntityInsertionAdapter<PlannedWaypoint>(__db) {
      @Override
      public String createQuery() {
        // As with routes, an id of 0 is sent as NULL through nullif so the table fills it in, and
        // OR ABORT makes any constraint conflict throw.
        return "INSERT OR ABORT INTO `PlannedWaypoint` (`id`,`planned_route`,`orderindex`,`longitude`,`latitude`,`labeltext`,`isUserPosition`,`routingmode`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlannedWaypoint value) {
        // Slots follow the column list order above; planned_route holds the owning route's id, and
        // the coordinates are bound as doubles.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.planned_route);
        stmt.bindLong(3, value.orderindex);
        stmt.bindDouble(4, value.longitude);
        stmt.bindDouble(5, value.latitude);
        if (value.labeltext == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.labeltext);
        }
        final int _tmp;
        // isUserPosition is stored as 1 or 0 and read back as true for any nonzero value.
        _tmp = value.isUserPosition ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.routingmode);
      }
    };
  }

  @Override
  public void addWaypoint(final PlannedWaypoint wayPoint) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Inserts one waypoint inside its own transaction; the new row id is not returned, and the
      // object's id field is left as it was.
      __insertionAdapterOfPlannedWaypoint.insert(wayPoint);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void addWaypoints(final List<PlannedWaypoint> wayPoints) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in within one transaction, so a failure on any element rolls back the
      // ones already inserted; an empty list inserts nothing and still commits.
      __insertionAdapterOfPlannedWaypoint.insert(wayPoints);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PlannedWaypoint> getWaypointsForPlannedRoute(final long id) {
    // Returns rows whose planned_route equals the given id, sorted by orderindex; for example
    // stored orderindex values 2, 0, 1 come back as 0, 1, 2. Waypoints with equal orderindex have
    // no defined relative order, and an id with no waypoints gives an empty list.
    final String _sql = "SELECT * FROM PlannedWaypoint WHERE planned_route = ? ORDER BY orderindex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlannedRoute = CursorUtil.getColumnIndexOrThrow(_cursor, "planned_route");
      final int _cursorIndexOfOrderindex = CursorUtil.getColumnIndexOrThrow(_cursor, "orderindex");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLabeltext = CursorUtil.getColumnIndexOrThrow(_cursor, "labeltext");
      final int _cursorIndexOfIsUserPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "isUserPosition");
      final int _cursorIndexOfRoutingmode = CursorUtil.getColumnIndexOrThrow(_cursor, "routingmode");
      final List<PlannedWaypoint> _result = new ArrayList<PlannedWaypoint>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PlannedWaypoint _item;
        _item = new PlannedWaypoint();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.planned_route = _cursor.getLong(_cursorIndexOfPlannedRoute);
        // orderindex and routingmode are read as int, while id and planned_route are read as long,
        // matching how they are bound.
        _item.orderindex = _cursor.getInt(_cursorIndexOfOrderindex);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        if (_cursor.isNull(_cursorIndexOfLabeltext)) {
          _item.labeltext = null;
        } else {
          _item.labeltext = _cursor.getString(_cursorIndexOfLabeltext);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUserPosition);
        _item.isUserPosition = _tmp != 0;
        _item.routingmode = _cursor.getInt(_cursorIndexOfRoutingmode);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled statement are freed even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column is a number, a string or a boolean stored as an
  // integer, so no type converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
