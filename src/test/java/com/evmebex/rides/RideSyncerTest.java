/*
 * Tests a ride sync round trip against a ReplacementServer. sync() starts RideSyncer, turns either
 * listener callback into the outcome text and blocks via RideFixtures.waitFor until it is set. The
 * test uploads a local ride, deletes it locally, adds a planned route only on the server and syncs
 * again. It expects the ride, with all its points and its server id, and the route with its
 * waypoint to come back.
 */
package com.evmebex.rides;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import com.evmebex.MotobitApplication;
import com.evmebex.models.planned.PlannedRoute;
import com.evmebex.models.tracking.Track;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class RideSyncerTest {
    private final MotobitApplication app = ApplicationProvider.getApplicationContext();
    private final ReplacementServer server = ReplacementServer.start();
    private String outcome;

    private void sync() throws Exception {
        // outcome is cleared so waitFor waits for this sync's callback, not the previous one.
        outcome = null;
        RideSyncer.getInstance(app).startSync(new RideSyncer.RideSyncListener() {
            @Override public void onRidesSynced(boolean changesFromServer) { outcome = "synced " + changesFromServer; }
            @Override public void onRideSyncFailed() { outcome = "failed"; }
        });
        RideFixtures.waitFor(() -> outcome != null);
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void aDeviceWithoutTheUsersRidesAndRoutesGetsThemFromTheServer() throws Exception {
        FirebaseAuth.getInstance().signIn("device@example.org", "Rider", "google.com");
        // The ride has no sensor readings.
        long id = RideFixtures.addRide(app, "device@example.org", "Pass road", 0);
        sync();
        // The first sync gives the local ride its server id; it is read before the local row is
        // deleted so it can be compared after the download.
        long idServer = app.getDatabase().daoTrack().getTrackForID(id).id_server;
        app.getDatabase().daoTrack().deleteTrack(app.getDatabase().daoTrack().getTrackForID(id));
        // This planned route exists only on the server, so the second sync has to download it.
        server.rides.addPlannedRoute("device@example.org", JsonParser.parseString("{\"routename\":\"Lakes\","
                + "\"email\":\"device@example.org\",\"emailandtimestamp\":\"device@example.org5\",\"distancemeters\":42000,"
                + "\"waypoints\":[{\"latitude\":47.1,\"longitude\":11.2,\"orderindex\":0}]}").getAsJsonObject());

        sync();

        // "synced true" means the listener reported changes coming from the server.
        assertEquals("synced true", outcome);
        List<Track> rides = app.getDatabase().daoTrack().getTracksLiveDataFinishedForUser("device@example.org").get();
        assertEquals(1, rides.size());
        assertEquals("Pass road", rides.get(0).routename);
        assertEquals(idServer, rides.get(0).id_server);
        // 141 points, the whole fixture track, are downloaded again.
        assertEquals(RideFixtures.SECONDS + 1, app.getDatabase().daoTrackData().getCountTrackDataForID(rides.get(0).id));
        PlannedRoute planned = app.getDatabase().daoPlannedroute().getPlannedRoutesWithoutDeleted("device@example.org").get(0);
        assertEquals("Lakes", planned.routename);
        assertEquals(1, app.getDatabase().daoPlannedWaypoint().getWaypointsForPlannedRoute(planned.id).size());
    }
}
