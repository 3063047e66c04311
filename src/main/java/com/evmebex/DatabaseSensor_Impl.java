/*
 * Implements DatabaseSensor: createOpenHelper wires a delegate that creates, drops, validates and
 * opens the one SensorPoint table, the invalidation tracker watches that table, and daoSensorPoint
 * builds the DAO once per database object. On first open the table is created before the builder's
 * onCreate callbacks run; on each open the connection is kept and tracking starts before the
 * onOpen callbacks. Table statement, validation columns and identity hash must describe the same
 * schema.
 */
package com.evmebex;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.evmebex.dao.SensorPointDao;
import com.evmebex.dao.SensorPointDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database for the SensorPoint table, in the same form as DatabaseMotobit_Impl. The identity
 * hash is the MD5 of the CREATE statement below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DatabaseSensor_Impl extends DatabaseSensor {
  // Volatile so that the unlocked read in daoSensorPoint sees a DAO another thread finished
  // building.
  private volatile SensorPointDao _sensorPointDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version and has to match the version on DatabaseSensor's @Database
    // annotation; the two strings after the delegate are the identity hash and the legacy hash,
    // here the same.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column list here must agree with the columns checked in onValidateSchema;
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SensorPoint` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rideid` INTEGER NOT NULL, `timestampMS` INTEGER NOT NULL, `val1` REAL NOT NULL, `val2` REAL NOT NULL, `val3` REAL NOT NULL, `type` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the hash that RoomOpenHelper compares on every open with the expected hash
        // given to it; a mismatch stops the open with an error.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b50088205847c330c5d534a26bb46cac')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when the database is rebuilt without a migration; the callbacks hear of the
        // destruction after the table is gone.
        _db.execSQL("DROP TABLE IF EXISTS `SensorPoint`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open connection is kept as the database's own before tracking and callbacks start.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 7, one entry per column. In each Column, true means NOT NULL and the number is
        // the primary-key position: 1 for id, 0 for the rest.
        final HashMap<String, TableInfo.Column> _columnsSensorPoint = new HashMap<String, TableInfo.Column>(7);
        _columnsSensorPoint.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorPoint.put("rideid", new TableInfo.Column("rideid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorPoint.put("timestampMS", new TableInfo.Column("timestampMS", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorPoint.put("val1", new TableInfo.Column("val1", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorPoint.put("val2", new TableInfo.Column("val2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorPoint.put("val3", new TableInfo.Column("val3", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorPoint.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSensorPoint = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSensorPoint = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSensorPoint = new TableInfo("SensorPoint", _columnsSensorPoint, _foreignKeysSensorPoint, _indicesSensorPoint);
        // Reads the table as it exists in the file; any difference in a column's name, type,
        // nullability or key position, or in foreign keys or indices, fails validation and the
        // message shows both forms.
        final TableInfo _existingSensorPoint = TableInfo.read(_db, "SensorPoint");
        if (!_infoSensorPoint.equals(_existingSensorPoint)) {
          return new RoomOpenHelper.ValidationResult(false, "SensorPoint(com.evmebex.models.tracking.SensorPoint).\n"
                  + " Expected:\n" + _infoSensorPoint + "\n"
                  + " Found:\n" + _existingSensorPoint);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "b50088205847c330c5d534a26bb46cac", "b50088205847c330c5d534a26bb46cac");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty maps: the schema has no FTS shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SensorPoint");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Removes rows but not the table; AUTOINCREMENT's counter is kept, so after clearing ids 1
      // to 10 the next row gets id 11.
      _db.execSQL("DELETE FROM `SensorPoint`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even when the delete failed: the checkpoint copies the write-ahead log into the main
      // file before the file is compacted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller still holds an
      // outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SensorPointDao.class, SensorPointDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public SensorPointDao daoSensorPoint() {
    // Double-checked creation: the first caller builds the DAO under the lock, and later calls
    // return the stored one without locking.
    if (_sensorPointDao != null) {
      return _sensorPointDao;
    } else {
      synchronized(this) {
        if(_sensorPointDao == null) {
          _sensorPointDao = new SensorPointDao_Impl(this);
        }
        return _sensorPointDao;
      }
    }
  }
}
