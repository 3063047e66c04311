/*
 * Implements the app's Room database. It builds the SQLite open helper, whose callback creates
 * seven tables on first open, checks on later opens that the file's schema still matches, and
 * turns on foreign keys for every connection. The invalidation tracker watches the same seven
 * table names, so a table added to the DDL must also be added to the tracker and to schema
 * validation. Each DAO accessor builds its implementation once per database instance and shares it
 * among threads. clearAllTables empties every table in one transaction and then compacts the file.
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

import com.evmebex.dao.PlannedRouteDao;
import com.evmebex.dao.PlannedRouteDao_Impl;
import com.evmebex.dao.PlannedWaypointDao;
import com.evmebex.dao.PlannedWaypointDao_Impl;
import com.evmebex.dao.TBTBackupDao;
import com.evmebex.dao.TBTBackupDao_Impl;
import com.evmebex.dao.TrackDao;
import com.evmebex.dao.TrackDao_Impl;
import com.evmebex.dao.TrackDataDao;
import com.evmebex.dao.TrackDataDao_Impl;
import com.evmebex.dao.TrackStatsDao;
import com.evmebex.dao.TrackStatsDao_Impl;
import com.evmebex.dao.UserProfileDao;
import com.evmebex.dao.UserProfileDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's database builder looks up this class by its name, the abstract database class with an
 * _Impl suffix, so renaming either class breaks lookup; the class-level suppression covers the raw
 * generic maps and deprecated Room APIs used below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DatabaseMotobit_Impl extends DatabaseMotobit {
  // Each DAO field is volatile so the lock-free null check in its accessor never sees a reference
  // to an object whose construction has not finished. A field stays null until its accessor is
  // first called, then holds that single instance for the life of this database.
  private volatile TrackDao _trackDao;

  private volatile TrackDataDao _trackDataDao;

  private volatile UserProfileDao _userProfileDao;

  private volatile TrackStatsDao _trackStatsDao;

  private volatile PlannedRouteDao _plannedRouteDao;

  private volatile PlannedWaypointDao _plannedWaypointDao;

  private volatile TBTBackupDao _tBTBackupDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 24 passed to the delegate is the schema version. Opening a file with a lower stored
    // version makes RoomOpenHelper look for migrations in the configuration, or fall back to
    // dropAllTables when destructive migration is allowed. The two hash strings at the end of this
    // call are what RoomOpenHelper compares with the hash stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(24) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Booleans and counters are stored as INTEGER NOT NULL, while text columns and curvecount
        // may hold NULL. Any change to this column list must be mirrored in the Track part of
        // onValidateSchema, or the next open fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Track` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestampStart` INTEGER NOT NULL, `timestampStop` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `routename` TEXT, `startAdress` TEXT, `stopAddress` TEXT, `id_server` INTEGER NOT NULL, `email_user` TEXT, `deleted_by_user` INTEGER NOT NULL, `flag_dirty` INTEGER NOT NULL, `version` INTEGER NOT NULL, `noRiderSkillYet` INTEGER NOT NULL, `speedRatioCalculating` INTEGER NOT NULL, `speedRatioAvailable` INTEGER NOT NULL, `countryNotSupported` INTEGER NOT NULL, `countryOnlyPartiallySupported` INTEGER NOT NULL, `countrySupportedVersion` INTEGER NOT NULL, `curvebehaviourversion` INTEGER NOT NULL, `corneringstatus` INTEGER NOT NULL, `calculatedWithDefault` INTEGER NOT NULL, `leananglesupported` INTEGER NOT NULL, `sensoravailable` INTEGER NOT NULL, `sensorsynced` INTEGER NOT NULL, `leanangleversion` INTEGER NOT NULL, `vcodeapp` INTEGER NOT NULL, `json` TEXT, `curvecount` INTEGER, `devicemodel` TEXT, `deviceversion` TEXT, `devicebrand` TEXT)");
        // The index name and column list must match the TableInfo.Index built for Track in
        // onValidateSchema, because TableInfo.equals compares indices as well as columns.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Track_id` ON `Track` (`id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TrackData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fk_id_track` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` REAL NOT NULL, `hasBearing` INTEGER NOT NULL, `hasBearingAccuracy` INTEGER NOT NULL, `bearingAccuracy` REAL NOT NULL, `bearing` REAL NOT NULL, `speedAccuracy` REAL NOT NULL, `speed` REAL NOT NULL, `hasSpeed` INTEGER NOT NULL, `hasSpeedAccuracy` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `gpsTime` INTEGER NOT NULL, `altitude` REAL NOT NULL, `hasAltitude` INTEGER NOT NULL, `altitude_srtm_corrected` REAL, `altitude_egm96_corrected` REAL, `speedratio` REAL NOT NULL, `isPartOfCurve` INTEGER NOT NULL, `corneringstatus` INTEGER NOT NULL, `leanangle` REAL NOT NULL, `accdrivingdirection` REAL NOT NULL, `json` TEXT, `curveID` INTEGER NOT NULL, FOREIGN KEY(`fk_id_track`) REFERENCES `Track`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Without an index on the child key, each cascaded delete from Track would scan the whole
        // TrackData table to find the matching rows; lookups of points by track use it too.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_TrackData_fk_id_track` ON `TrackData` (`fk_id_track`)");
        // email_user is the primary key, so there is at most one profile row per email value.
        // curvecount defaults to NULL and hasRealRiderskill to 1 when an insert leaves them out.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserProfileDB` (`timestampLastChange` INTEGER NOT NULL, `metersSum` INTEGER NOT NULL, `durationSum` INTEGER NOT NULL, `maximumAltitude` INTEGER NOT NULL, `maximumSpeedKMH` INTEGER NOT NULL, `numberOfRides` INTEGER NOT NULL, `curvecount` INTEGER DEFAULT null, `hasRealRiderskill` INTEGER NOT NULL DEFAULT 1, `email_user` TEXT NOT NULL, `username` TEXT, `avatar` BLOB, `displayName` TEXT, `language_` TEXT, `languageISO3` TEXT, `firebaseFCMToken` TEXT NOT NULL, PRIMARY KEY(`email_user`))");
        // Because fk_id_track is both the primary key and a foreign key to Track, each track has
        // at most one stats row, and that row goes away with its track. The -1 defaults fill the
        // numeric columns when an insert omits them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TrackStats` (`fk_id_track` INTEGER NOT NULL, `lengthMeters` REAL NOT NULL DEFAULT -1, `lengtPauseMS` INTEGER NOT NULL DEFAULT -1, `countPause` INTEGER NOT NULL DEFAULT -1, `curvecount` INTEGER DEFAULT null, PRIMARY KEY(`fk_id_track`), FOREIGN KEY(`fk_id_track`) REFERENCES `Track`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // deleted defaults to 0, so a row inserted without that column counts as not deleted.
        // routename, email and emailandtimestamp are NOT NULL, and an insert with NULL there
        // fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlannedRoute` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `filenamemap` TEXT, `deleted` INTEGER NOT NULL DEFAULT 0, `routename` TEXT NOT NULL, `routenamedirty` INTEGER NOT NULL, `email` TEXT NOT NULL, `timestampcreated` INTEGER NOT NULL, `durationms` INTEGER NOT NULL, `distancemeters` INTEGER NOT NULL, `syncedtoserver` INTEGER NOT NULL, `emailandtimestamp` TEXT NOT NULL)");
        // Speeds queries that filter planned routes by email; it must match the index listed for
        // PlannedRoute in onValidateSchema.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_PlannedRoute_email` ON `PlannedRoute` (`email`)");
        // Waypoints cascade away with their PlannedRoute row. orderindex is a plain column with no
        // uniqueness rule, so nothing here stops two waypoints of one route from sharing the same
        // index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlannedWaypoint` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `planned_route` INTEGER NOT NULL, `orderindex` INTEGER NOT NULL, `longitude` REAL NOT NULL, `latitude` REAL NOT NULL, `labeltext` TEXT, `isUserPosition` INTEGER NOT NULL DEFAULT 0, `routingmode` INTEGER NOT NULL, FOREIGN KEY(`planned_route`) REFERENCES `PlannedRoute`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_PlannedWaypoint_planned_route` ON `PlannedWaypoint` (`planned_route`)");
        // Stands alone with no foreign keys or indices; routeasjson is NOT NULL, so each row must
        // carry text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tbtbackup` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `routeasjson` TEXT NOT NULL)");
        // Room's bookkeeping table; RoomOpenHelper reads it on later opens to find out which
        // schema the file was built with.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one row, so recreating the tables
        // overwrites the stored hash rather than adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '863e95c00fde2cc15e5bfe200ac690b8')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Track`");
        _db.execSQL("DROP TABLE IF EXISTS `TrackData`");
        _db.execSQL("DROP TABLE IF EXISTS `UserProfileDB`");
        _db.execSQL("DROP TABLE IF EXISTS `TrackStats`");
        _db.execSQL("DROP TABLE IF EXISTS `PlannedRoute`");
        _db.execSQL("DROP TABLE IF EXISTS `PlannedWaypoint`");
        _db.execSQL("DROP TABLE IF EXISTS `tbtbackup`");
        // mCallbacks comes from the base class and is null when the builder registered no
        // callbacks; each registered callback is told its data was discarded.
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
        mDatabase = _db;
        // SQLite ships with foreign keys off, and the setting is per connection and not saved in
        // the file, so it has to be turned on at every open; without it the CASCADE clauses above
        // never fire.
        _db.execSQL("PRAGMA foreign_keys = ON");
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
        // The initial capacity equals the number of columns. The Column arguments are name, SQL
        // type affinity, NOT NULL, position in the primary key, declared default and origin. For
        // example, id is INTEGER, NOT NULL and primary-key position 1, while the non-key columns
        // use 0.
        final HashMap<String, TableInfo.Column> _columnsTrack = new HashMap<String, TableInfo.Column>(31);
        _columnsTrack.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("timestampStart", new TableInfo.Column("timestampStart", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("timestampStop", new TableInfo.Column("timestampStop", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("finished", new TableInfo.Column("finished", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("routename", new TableInfo.Column("routename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("startAdress", new TableInfo.Column("startAdress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("stopAddress", new TableInfo.Column("stopAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("id_server", new TableInfo.Column("id_server", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("email_user", new TableInfo.Column("email_user", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("deleted_by_user", new TableInfo.Column("deleted_by_user", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("flag_dirty", new TableInfo.Column("flag_dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("noRiderSkillYet", new TableInfo.Column("noRiderSkillYet", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("speedRatioCalculating", new TableInfo.Column("speedRatioCalculating", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("speedRatioAvailable", new TableInfo.Column("speedRatioAvailable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("countryNotSupported", new TableInfo.Column("countryNotSupported", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("countryOnlyPartiallySupported", new TableInfo.Column("countryOnlyPartiallySupported", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("countrySupportedVersion", new TableInfo.Column("countrySupportedVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("curvebehaviourversion", new TableInfo.Column("curvebehaviourversion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("corneringstatus", new TableInfo.Column("corneringstatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("calculatedWithDefault", new TableInfo.Column("calculatedWithDefault", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("leananglesupported", new TableInfo.Column("leananglesupported", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("sensoravailable", new TableInfo.Column("sensoravailable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("sensorsynced", new TableInfo.Column("sensorsynced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("leanangleversion", new TableInfo.Column("leanangleversion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("vcodeapp", new TableInfo.Column("vcodeapp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("json", new TableInfo.Column("json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("curvecount", new TableInfo.Column("curvecount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("devicemodel", new TableInfo.Column("devicemodel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("deviceversion", new TableInfo.Column("deviceversion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrack.put("devicebrand", new TableInfo.Column("devicebrand", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Track has no foreign keys, so this set stays empty; a foreign key in the DDL but not
        // here would make equals fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrack = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrack = new HashSet<TableInfo.Index>(1);
        // The Index arguments are name, unique (false here), indexed columns and their sort
        // orders; one entry per column, ASC being SQLite's default.
        _indicesTrack.add(new TableInfo.Index("index_Track_id", false, Arrays.asList("id"), Arrays.asList("ASC")));
        final TableInfo _infoTrack = new TableInfo("Track", _columnsTrack, _foreignKeysTrack, _indicesTrack);
        final TableInfo _existingTrack = TableInfo.read(_db, "Track");
        if (!_infoTrack.equals(_existingTrack)) {
          // The message names the table and its entity class, followed by both descriptions, so a
          // failed open shows exactly which column, key or index differs.
          return new RoomOpenHelper.ValidationResult(false, "Track(com.evmebex.models.tracking.Track).\n"
                  + " Expected:\n" + _infoTrack + "\n"
                  + " Found:\n" + _existingTrack);
        }
        final HashMap<String, TableInfo.Column> _columnsTrackData = new HashMap<String, TableInfo.Column>(26);
        _columnsTrackData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("fk_id_track", new TableInfo.Column("fk_id_track", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("hasBearing", new TableInfo.Column("hasBearing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("hasBearingAccuracy", new TableInfo.Column("hasBearingAccuracy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("bearingAccuracy", new TableInfo.Column("bearingAccuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("bearing", new TableInfo.Column("bearing", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("speedAccuracy", new TableInfo.Column("speedAccuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("speed", new TableInfo.Column("speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("hasSpeed", new TableInfo.Column("hasSpeed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("hasSpeedAccuracy", new TableInfo.Column("hasSpeedAccuracy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("gpsTime", new TableInfo.Column("gpsTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("altitude", new TableInfo.Column("altitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("hasAltitude", new TableInfo.Column("hasAltitude", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("altitude_srtm_corrected", new TableInfo.Column("altitude_srtm_corrected", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("altitude_egm96_corrected", new TableInfo.Column("altitude_egm96_corrected", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("speedratio", new TableInfo.Column("speedratio", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("isPartOfCurve", new TableInfo.Column("isPartOfCurve", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("corneringstatus", new TableInfo.Column("corneringstatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("leanangle", new TableInfo.Column("leanangle", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("accdrivingdirection", new TableInfo.Column("accdrivingdirection", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("json", new TableInfo.Column("json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackData.put("curveID", new TableInfo.Column("curveID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // TrackData has exactly one foreign key, the cascade to Track declared in its DDL.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrackData = new HashSet<TableInfo.ForeignKey>(1);
        // The ForeignKey arguments are referenced table, ON DELETE action, ON UPDATE action, local
        // columns and referenced columns. They must match the DDL clause word for word, for
        // example CASCADE and NO ACTION.
        _foreignKeysTrackData.add(new TableInfo.ForeignKey("Track", "CASCADE", "NO ACTION", Arrays.asList("fk_id_track"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesTrackData = new HashSet<TableInfo.Index>(1);
        _indicesTrackData.add(new TableInfo.Index("index_TrackData_fk_id_track", false, Arrays.asList("fk_id_track"), Arrays.asList("ASC")));
        final TableInfo _infoTrackData = new TableInfo("TrackData", _columnsTrackData, _foreignKeysTrackData, _indicesTrackData);
        final TableInfo _existingTrackData = TableInfo.read(_db, "TrackData");
        if (!_infoTrackData.equals(_existingTrackData)) {
          return new RoomOpenHelper.ValidationResult(false, "TrackData(com.evmebex.models.tracking.TrackData).\n"
                  + " Expected:\n" + _infoTrackData + "\n"
                  + " Found:\n" + _existingTrackData);
        }
        // Fifteen columns, one per column in the UserProfileDB DDL.
        final HashMap<String, TableInfo.Column> _columnsUserProfileDB = new HashMap<String, TableInfo.Column>(15);
        _columnsUserProfileDB.put("timestampLastChange", new TableInfo.Column("timestampLastChange", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfileDB.put("metersSum", new TableInfo.Column("metersSum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfileDB.put("durationSum", new TableInfo.Column("durationSum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfileDB.put("maximumAltitude", new TableInfo.Column("maximumAltitude", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfileDB.put("maximumSpeedKMH", new TableInfo.Column("maximumSpeedKMH", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfileDB.put("numberOfRides", new TableInfo.Column("numberOfRides", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default is compared as text. The DDL says DEFAULT null, so the expected value is the
        // string "null" and not a Java null, which means "no default declared". Likewise,
        // hasRealRiderskill's DEFAULT 1 is expected as "1".
        _columnsUserProfileDB.put("curvecount", new TableInfo.Column("curvecount", "INTEGER", false, 0, "null", TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfileDB.put("hasRealRiderskill", new TableInfo.Column("hasRealRiderskill", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        // email_user alone forms the primary key, so its key position is 1 and every other column
        // uses 0.
        _columnsUserProfileDB.put("email_user", new TableInfo.Column("email_user", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfileDB.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfileDB.put("avatar", new TableInfo.Column("avatar", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfileDB.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfileDB.put("language_", new TableInfo.Column("language_", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfileDB.put("languageISO3", new TableInfo.Column("languageISO3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfileDB.put("firebaseFCMToken", new TableInfo.Column("firebaseFCMToken", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The profile table has no foreign keys and no indices; any later added to its DDL must be
        // listed in these sets.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserProfileDB = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserProfileDB = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserProfileDB = new TableInfo("UserProfileDB", _columnsUserProfileDB, _foreignKeysUserProfileDB, _indicesUserProfileDB);
        final TableInfo _existingUserProfileDB = TableInfo.read(_db, "UserProfileDB");
        if (!_infoUserProfileDB.equals(_existingUserProfileDB)) {
          return new RoomOpenHelper.ValidationResult(false, "UserProfileDB(com.evmebex.models.UserProfileDB).\n"
                  + " Expected:\n" + _infoUserProfileDB + "\n"
                  + " Found:\n" + _existingUserProfileDB);
        }
        final HashMap<String, TableInfo.Column> _columnsTrackStats = new HashMap<String, TableInfo.Column>(5);
        // fk_id_track is primary-key position 1 and also the foreign-key column checked below,
        // matching its double role in the DDL.
        _columnsTrackStats.put("fk_id_track", new TableInfo.Column("fk_id_track", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected default "-1" must match DEFAULT -1 in the TrackStats DDL; a file whose
        // column lacks that default fails validation.
        _columnsTrackStats.put("lengthMeters", new TableInfo.Column("lengthMeters", "REAL", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackStats.put("lengtPauseMS", new TableInfo.Column("lengtPauseMS", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackStats.put("countPause", new TableInfo.Column("countPause", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackStats.put("curvecount", new TableInfo.Column("curvecount", "INTEGER", false, 0, "null", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrackStats = new HashSet<TableInfo.ForeignKey>(1);
        // The same cascade rule as TrackData: stats rows reference Track.id and are deleted with
        // their track.
        _foreignKeysTrackStats.add(new TableInfo.ForeignKey("Track", "CASCADE", "NO ACTION", Arrays.asList("fk_id_track"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesTrackStats = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrackStats = new TableInfo("TrackStats", _columnsTrackStats, _foreignKeysTrackStats, _indicesTrackStats);
        final TableInfo _existingTrackStats = TableInfo.read(_db, "TrackStats");
        if (!_infoTrackStats.equals(_existingTrackStats)) {
          return new RoomOpenHelper.ValidationResult(false, "TrackStats(com.evmebex.models.tracking.TrackStats).\n"
                  + " Expected:\n" + _infoTrackStats + "\n"
                  + " Found:\n" + _existingTrackStats);
        }
        final HashMap<String, TableInfo.Column> _columnsPlannedRoute = new HashMap<String, TableInfo.Column>(11);
        _columnsPlannedRoute.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedRoute.put("filenamemap", new TableInfo.Column("filenamemap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default "0" mirrors DEFAULT 0 for deleted in the PlannedRoute DDL.
        _columnsPlannedRoute.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedRoute.put("routename", new TableInfo.Column("routename", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedRoute.put("routenamedirty", new TableInfo.Column("routenamedirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedRoute.put("email", new TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedRoute.put("timestampcreated", new TableInfo.Column("timestampcreated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedRoute.put("durationms", new TableInfo.Column("durationms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedRoute.put("distancemeters", new TableInfo.Column("distancemeters", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedRoute.put("syncedtoserver", new TableInfo.Column("syncedtoserver", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedRoute.put("emailandtimestamp", new TableInfo.Column("emailandtimestamp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlannedRoute = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlannedRoute = new HashSet<TableInfo.Index>(1);
        // Mirrors the index on email created for PlannedRoute in createAllTables.
        _indicesPlannedRoute.add(new TableInfo.Index("index_PlannedRoute_email", false, Arrays.asList("email"), Arrays.asList("ASC")));
        final TableInfo _infoPlannedRoute = new TableInfo("PlannedRoute", _columnsPlannedRoute, _foreignKeysPlannedRoute, _indicesPlannedRoute);
        final TableInfo _existingPlannedRoute = TableInfo.read(_db, "PlannedRoute");
        if (!_infoPlannedRoute.equals(_existingPlannedRoute)) {
          return new RoomOpenHelper.ValidationResult(false, "PlannedRoute(com.evmebex.models.planned.PlannedRoute).\n"
                  + " Expected:\n" + _infoPlannedRoute + "\n"
                  + " Found:\n" + _existingPlannedRoute);
        }
        final HashMap<String, TableInfo.Column> _columnsPlannedWaypoint = new HashMap<String, TableInfo.Column>(8);
        _columnsPlannedWaypoint.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedWaypoint.put("planned_route", new TableInfo.Column("planned_route", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedWaypoint.put("orderindex", new TableInfo.Column("orderindex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedWaypoint.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedWaypoint.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedWaypoint.put("labeltext", new TableInfo.Column("labeltext", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isUserPosition expects the default "0"; routingmode beside it has no declared default,
        // so its expected value is null.
        _columnsPlannedWaypoint.put("isUserPosition", new TableInfo.Column("isUserPosition", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedWaypoint.put("routingmode", new TableInfo.Column("routingmode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlannedWaypoint = new HashSet<TableInfo.ForeignKey>(1);
        // The cascade here references PlannedRoute, not Track: deleting a planned route removes
        // its waypoints.
        _foreignKeysPlannedWaypoint.add(new TableInfo.ForeignKey("PlannedRoute", "CASCADE", "NO ACTION", Arrays.asList("planned_route"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesPlannedWaypoint = new HashSet<TableInfo.Index>(1);
        // Mirrors the index on planned_route, which serves both waypoint lookups by route and the
        // cascade.
        _indicesPlannedWaypoint.add(new TableInfo.Index("index_PlannedWaypoint_planned_route", false, Arrays.asList("planned_route"), Arrays.asList("ASC")));
        final TableInfo _infoPlannedWaypoint = new TableInfo("PlannedWaypoint", _columnsPlannedWaypoint, _foreignKeysPlannedWaypoint, _indicesPlannedWaypoint);
        final TableInfo _existingPlannedWaypoint = TableInfo.read(_db, "PlannedWaypoint");
        if (!_infoPlannedWaypoint.equals(_existingPlannedWaypoint)) {
          return new RoomOpenHelper.ValidationResult(false, "PlannedWaypoint(com.evmebex.models.planned.PlannedWaypoint).\n"
                  + " Expected:\n" + _infoPlannedWaypoint + "\n"
                  + " Found:\n" + _existingPlannedWaypoint);
        }
        final HashMap<String, TableInfo.Column> _columnsTbtbackup = new HashMap<String, TableInfo.Column>(2);
        _columnsTbtbackup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbtbackup.put("routeasjson", new TableInfo.Column("routeasjson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbtbackup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbtbackup = new HashSet<TableInfo.Index>(0);
        // The table name is compared case-sensitively as text, so it must stay lower-case
        // tbtbackup to match its DDL.
        final TableInfo _infoTbtbackup = new TableInfo("tbtbackup", _columnsTbtbackup, _foreignKeysTbtbackup, _indicesTbtbackup);
        final TableInfo _existingTbtbackup = TableInfo.read(_db, "tbtbackup");
        if (!_infoTbtbackup.equals(_existingTbtbackup)) {
          return new RoomOpenHelper.ValidationResult(false, "tbtbackup(com.evmebex.models.TBTBackupDB).\n"
                  + " Expected:\n" + _infoTbtbackup + "\n"
                  + " Found:\n" + _existingTbtbackup);
        }
        // Reached only when all seven tables match their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "863e95c00fde2cc15e5bfe200ac690b8", "86d77be26366f61cfb305497cb975e61");
    // The open helper gets the database name from the builder. A null name gives an in-memory
    // database that lasts only as long as its connection.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder configuration, so a custom SQLite implementation can be
    // plugged in without changing this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Track","TrackData","UserProfileDB","TrackStats","PlannedRoute","PlannedWaypoint","tbtbackup");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes run in one transaction, so a failure part way rolls every table back rather
      // than leaving some of them empty.
      super.beginTransaction();
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `Track`");
      _db.execSQL("DELETE FROM `TrackData`");
      _db.execSQL("DELETE FROM `UserProfileDB`");
      _db.execSQL("DELETE FROM `TrackStats`");
      _db.execSQL("DELETE FROM `PlannedRoute`");
      _db.execSQL("DELETE FROM `PlannedWaypoint`");
      _db.execSQL("DELETE FROM `tbtbackup`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block ends the transaction even when a delete throws. The checkpoint and
      // VACUUM below then still run on that failure path.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it runs only when no outer transaction is still open
      // on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TrackDao.class, TrackDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TrackDataDao.class, TrackDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserProfileDao.class, UserProfileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TrackStatsDao.class, TrackStatsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PlannedRouteDao.class, PlannedRouteDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PlannedWaypointDao.class, PlannedWaypointDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TBTBackupDao.class, TBTBackupDao_Impl.getRequiredConverters());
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
    // No auto-migrations are declared, so upgrading from an older version depends on migrations
    // given to the builder or on destructive fallback.
    List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public TrackDao daoTrack() {
    if (_trackDao != null) {
      return _trackDao;
    } else {
      synchronized(this) {
        if(_trackDao == null) {
          _trackDao = new TrackDao_Impl(this);
        }
        return _trackDao;
      }
    }
  }

  @Override
  public TrackDataDao daoTrackData() {
    if (_trackDataDao != null) {
      return _trackDataDao;
    } else {
      synchronized(this) {
        if(_trackDataDao == null) {
          _trackDataDao = new TrackDataDao_Impl(this);
        }
        return _trackDataDao;
      }
    }
  }

  @Override
  public UserProfileDao daoUserProfile() {
    if (_userProfileDao != null) {
      return _userProfileDao;
    } else {
      synchronized(this) {
        if(_userProfileDao == null) {
          _userProfileDao = new UserProfileDao_Impl(this);
        }
        return _userProfileDao;
      }
    }
  }

  @Override
  public TrackStatsDao daoTrackStats() {
    if (_trackStatsDao != null) {
      return _trackStatsDao;
    } else {
      synchronized(this) {
        if(_trackStatsDao == null) {
          _trackStatsDao = new TrackStatsDao_Impl(this);
        }
        return _trackStatsDao;
      }
    }
  }

  @Override
  public PlannedRouteDao daoPlannedroute() {
    if (_plannedRouteDao != null) {
      return _plannedRouteDao;
    } else {
      synchronized(this) {
        if(_plannedRouteDao == null) {
          _plannedRouteDao = new PlannedRouteDao_Impl(this);
        }
        return _plannedRouteDao;
      }
    }
  }

  @Override
  public PlannedWaypointDao daoPlannedWaypoint() {
    if (_plannedWaypointDao != null) {
      return _plannedWaypointDao;
    } else {
      synchronized(this) {
        if(_plannedWaypointDao == null) {
          _plannedWaypointDao = new PlannedWaypointDao_Impl(this);
        }
        return _plannedWaypointDao;
      }
    }
  }

  @Override
  public TBTBackupDao daoTBTBackup() {
    if (_tBTBackupDao != null) {
      return _tBTBackupDao;
    } else {
      synchronized(this) {
        if(_tBTBackupDao == null) {
          _tBTBackupDao = new TBTBackupDao_Impl(this);
        }
        return _tBTBackupDao;
      }
    }
  }
}
