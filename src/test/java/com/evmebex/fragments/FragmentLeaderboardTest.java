/*
 * Hosts FragmentLeaderboard in a bare activity and checks what it shows against the leaderboard
 * served by ReplacementServer. Tests sign in and may upload usernames and sync rides so the caller
 * has a distance. They then build Host, whose onCreate adds the fragment at once, and wait on view
 * visibility. tearDown clears the leaderboard failure and signs out, so each test starts with a
 * working server and no user.
 */
package com.evmebex.fragments;

import static com.evmebex.activities.ActivityUserProfileTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.evmebex.MotobitApplication;
import com.evmebex.models.tracking.Track;
import com.evmebex.rides.RideFixtures;
import com.evmebex.rides.RideSyncer;
import com.evmebex.R;
import com.evmebex.models.leaderboard.Leaderboard;
import com.evmebex.userprofile.UploaderUserProfile;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentLeaderboardTest {

    /** A plain host: nothing in the app hosts the leaderboard. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that Material widgets can inflate in this
            // host.
            setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_DarkActionBar);
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            // The frame needs an id so the fragment transaction can attach the fragment to it.
            frame.setId(View.generateViewId());
            setContentView(frame);
            // commitNow attaches the fragment synchronously, so its views exist as soon as setup()
            // returns.
            getSupportFragmentManager().beginTransaction().add(frame.getId(), new FragmentLeaderboard()).commitNow();
        }
    }

    private final ReplacementServer server = ReplacementServer.start();

    @After
    public void tearDown() {
        server.setFailing("leaderboard", 0);
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Signs in as email, uploads username through UploaderUserProfile, and waits in waitFor until
     * the success callback sets the flag. The error callback leaves the flag false.
     */
    private void setUsername(String email, String username) throws InterruptedException {
        FirebaseAuth.getInstance().signIn(email, username, "google.com");
        boolean[] done = {false};
        new UploaderUserProfile(new UploaderUserProfile.UploaderUserProfileListener() {
            @Override
            public void onUploadedUserprofileSuccess(UploaderUserProfile.TYPE type, long timeLastChanged) {
                done[0] = true;
            }

            @Override
            public void onUploadedUserprofileError(UploaderUserProfile.ERRORCODE errorCode) {
            }
        }).uploadNewUsername(username);
        waitFor(() -> done[0]);
    }

    @Test
    public void listsUsersWithOwnRank() throws Exception {
        setUsername("lb-other@example.org", "LbOther");
        setUsername("lb-me@example.org", "LbMe");
        // Three synced rides put the caller ahead of the users with one ride or none
        MotobitApplication app = ApplicationProvider.getApplicationContext();
        for (int i = 0; i < 3; i++) {
            // addRide returns the new track id, and the track is loaded so its times can be
            // shifted.
            Track track = app.getDatabase().daoTrack().getTrackForID(RideFixtures.addRide(app, "lb-me@example.org", "Ride " + i, 0));
            // Shifts ride i by i × 86,400,000 ms, one day each; for example, ride 2 starts
            // 172,800,000 ms after ride 0.
            track.timestampStart += i * 86400000L;
            track.timestampStop += i * 86400000L;
            app.getDatabase().daoTrack().updateTrack(track);
        }
        boolean[] synced = {false};
        // The rides are synced before Host fetches the leaderboard, and the listener sets the flag
        // only on success.
        RideSyncer.getInstance(app).startSync(new RideSyncer.RideSyncListener() {
            @Override public void onRidesSynced(boolean changesFromServer) { synced[0] = true; }
            @Override public void onRideSyncFailed() { }
        });
        waitFor(() -> synced[0]);

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView list = host.findViewById(R.id.recyclerPoiHistory);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // Measuring and laying out the list at 1000 × 2000 makes the RecyclerView create and bind
        // its rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        assertTrue(list.getAdapter().getItemCount() >= 2);
        assertEquals("1", ((TextView) host.findViewById(R.id.textLeaderboardUserRank)).getText().toString());
        // Below 100 km the hint to ride more replaces the own rank row.
        assertEquals(View.VISIBLE, host.findViewById(R.id.layoutLeaderboardRideMore).getVisibility());
    }

    @Test
    public void aLeaderboardWithoutTheRidersDistanceShowsTheHintToRideMore() {
        FirebaseAuth.getInstance().signIn("lb-new@example.org", "New", "google.com");
        MotobitApplication app = ApplicationProvider.getApplicationContext();
        // An empty Leaderboard stamped with the current time is put on the application before Host
        // is built. The checks below follow setup with no waiting, and the rider has no distance
        // in this leaderboard.
        app.leaderboard = new Leaderboard();
        app.leaderboardLastUpdate = System.currentTimeMillis();

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        assertEquals(View.VISIBLE, host.findViewById(R.id.recyclerPoiHistory).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.layoutLeaderboardRideMore).getVisibility());
    }

    @Test
    public void serverErrorShowsRetryAndRetryLoads() throws Exception {
        FirebaseAuth.getInstance().signIn("lb-retry@example.org", "Retry", "google.com");
        // Every leaderboard request answers 500 until it is reset below or in tearDown.
        server.setFailing("leaderboard", 500);

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        View retry = host.findViewById(R.id.layoutLeaderboardRetry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, host.findViewById(R.id.recyclerPoiHistory).getVisibility());

        server.setFailing("leaderboard", 0);
        // With the server working again, the retry button must load the list and hide the retry
        // layout.
        host.findViewById(R.id.buttonLeaderboardRetry).performClick();
        waitFor(() -> host.findViewById(R.id.recyclerPoiHistory).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, retry.getVisibility());
    }
}
