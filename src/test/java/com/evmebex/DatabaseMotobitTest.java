/*
 * Checks the Room databases under Robolectric through the application's own instances and DAOs.
 * One test stores tracks, points and stats, reads them back through filtering and ordering
 * queries, and then checks that deleting a track removes its dependent rows. Another drops Room's
 * identity table so that reopening the same files has to validate every table. A third checks the
 * defaults a profile gets when only its email is set.
 */
package com.evmebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;
import androidx.test.core.app.ApplicationProvider;

import com.evmebex.dao.TrackDao;
import com.evmebex.models.UserProfileDB;
import com.evmebex.models.tracking.Track;
import com.evmebex.models.tracking.TrackData;
import com.evmebex.models.tracking.TrackStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseMotobitTest {
    /**
     * The application supplies the databases, so tests hit the same instances the app code uses.
     */
    private final MotobitApplication app = ApplicationProvider.getApplicationContext();

    /**
     * Inserts a track with only owner, start time and the two flags set, and returns the new row
     * id.
     */
    private long addTrack(String email, long start, boolean finished, boolean deleted) {
        Track track = new Track();
        track.email_user = email;
        track.timestampStart = start;
        track.finished = finished;
        track.deleted_by_user = deleted;
        return app.getDatabase().daoTrack().addTrack(track);
    }

    @Test
    public void storesARideWithItsDataAndStatsAndDeletesThemTogether() throws Exception {
        DatabaseMotobit db = app.getDatabase();
        TrackDao daoTrack = db.daoTrack();
        // Of five tracks, only the first two are this user's, finished and not deleted. The others
        // cover an unfinished ride, a deleted ride and another user, which the finished-tracks
        // query must leave out.
        long older = addTrack("a@b.c", 1000, true, false);
        long newer = addTrack("a@b.c", 2000, true, false);
        addTrack("a@b.c", 3000, false, false);
        addTrack("a@b.c", 4000, true, true);
        addTrack("x@y.z", 5000, true, false);
        // Points go in reverse time order (20, then 10), so the read below passes only if points
        // come back sorted by timestamp.
        for (long t : new long[]{20, 10}) {
            TrackData point = new TrackData();
            point.fk_id_track = newer;
            point.timestamp = t;
            point.altitude_srtm_corrected = 312.5;
            db.daoTrackData().addTrackData(point);
        }
        TrackStats stats = new TrackStats();
        stats.fk_id_track = newer;
        db.daoTrackStats().addTrackStats(stats);
        // Rereading and updating checks that updateTrack stores a field changed after the insert.
        Track track = daoTrack.getTrackForID(newer);
        track.curvecount = 12;
        daoTrack.updateTrack(track);

        List<Track> finished = daoTrack.getTracksLiveDataFinishedForUser("a@b.c").get();
        assertEquals(2, finished.size());
        // Newest start comes first: the track started at 2000 comes before the one started at
        // 1000.
        assertEquals(newer, finished.get(0).id);
        assertEquals(older, finished.get(1).id);
        assertEquals(Integer.valueOf(12), finished.get(0).curvecount);
        List<TrackData> points = db.daoTrackData().getTrackDataForID(newer);
        assertEquals(10, points.get(0).timestamp);
        assertEquals(312.5, points.get(1).altitude_srtm_corrected, 0);
        // A stats row inserted without a length reads back -1.0 as its length.
        assertEquals(-1.0, db.daoTrackStats().getTrackStats(newer).lengthMeters, 0);

        // Only the track is deleted; the next lines check that its points and stats are gone too.
        daoTrack.deleteTrack(track);
        assertNull(daoTrack.getTrackForID(newer));
        assertEquals(0, db.daoTrackData().getCountTrackDataForID(newer));
        assertNull(db.daoTrackStats().getTrackStats(newer));
    }

    @Test
    public void reopenedDatabasesPassTheSchemaCheck() {
        long id = addTrack("a@b.c", 1000, true, false);
        // Without room_master_table, opening checks every table against its expected shape.
        app.getDatabase().getOpenHelper().getWritableDatabase().execSQL("DROP TABLE room_master_table");
        app.getDatabase().close();
        app.getDatabaseSensor().getOpenHelper().getWritableDatabase().execSQL("DROP TABLE room_master_table");
        app.getDatabaseSensor().close();

        // Same file name as the app's database, so the track written above must still be readable.
        DatabaseMotobit reopened = Room.databaseBuilder(app, DatabaseMotobit.class, "motobit_database")
                .allowMainThreadQueries().build();
        assertEquals(1000, reopened.daoTrack().getTrackForID(id).timestampStart);
        DatabaseSensor reopenedSensor = Room.databaseBuilder(app, DatabaseSensor.class, "motobit_sensor_database")
                .allowMainThreadQueries().build();
        // Nothing was written to the sensor database, so the count for any ride is zero.
        assertEquals(0, reopenedSensor.daoSensorPoint().getCountForRideID(1));
    }

    @Test
    public void profileWithOnlyItsEmailIsInserted() throws Exception {
        UserProfileDB profile = new UserProfileDB();
        profile.email_user = "a@b.c";
        // get() waits for the insert future, so the query below sees the row.
        app.getDatabase().daoUserProfile().addUserProfile(profile).get();

        List<UserProfileDB> stored = app.getDatabase().daoUserProfile()
                .getUserProfileListenableFuture("a@b.c").get();
        assertEquals(1, stored.size());
        // Fields left unset take their defaults: an empty token and a rider skill flag of true.
        assertEquals("", stored.get(0).firebaseFCMToken);
        assertTrue(stored.get(0).hasRealRiderskill);
    }
}
