/*
 * Exercises the D-TRAS warning path and the heartbeat. The first test feeds events to a
 * DTRASWarner bound to a running CurvatureWarnerService and records, through Recorder, what it
 * posts on the default EventBus. The second test sends heartbeats to the server from
 * ReplacementServer.start() and watches two PublishSubjects for the results. Recorder is
 * registered before each test and unregistered after it, because the EventBus is shared across the
 * process and posted keeps everything it delivers.
 */
package com.evmebex.curvature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evmebex.events.MessagePoiWarning;
import com.evmebex.events.MessagePoiWarningHaptic;
import com.evmebex.models.tracking.TrackData;
import com.evmebex.services.CurvatureWarnerService;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import at.v2c2.dtraskit.models.Event;
import at.v2c2.dtraskit.models.Heartbeat;
import at.v2c2.dtraskit.models.Location;
import io.reactivex.rxjava3.subjects.PublishSubject;
import replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class DTRASWarnerTest {

    /**
     * Its dtras state records the heartbeats it receives, and setFailing makes a path answer with
     * the given error status.
     */
    private final ReplacementServer server = ReplacementServer.start();
    /**
     * Recorder fills this list in delivery order, and the first test asserts on positions in it.
     */
    private final List<Object> posted = new ArrayList<>();
    private final Recorder subscriber = new Recorder();

    /** Keeps the messages posted on the EventBus. */
    public class Recorder {
        @Subscribe
        public void onWarning(MessagePoiWarning m) {
            posted.add(m);
        }

        @Subscribe
        public void onHaptic(MessagePoiWarningHaptic m) {
            posted.add(m);
        }
    }

    @Before
    public void setUp() {
        // Every MediaPlayer reports a 400 ms duration with no preparation delay, so the service's
        // sounds can prepare without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        EventBus.getDefault().register(subscriber);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(subscriber);
    }

    @Test
    public void eventAheadPostsAWarningWithItsDistanceAndAHapticOnce() throws Exception {
        // The warner needs a created and started service, which is destroyed at the end of the
        // test.
        ServiceController<CurvatureWarnerService> service = Robolectric.buildService(CurvatureWarnerService.class).create().startCommand(0, 1);
        DTRASWarner warner = new DTRASWarner(service.get());
        TrackData rider = new TrackData();
        rider.latitude = 48.0;
        rider.longitude = 16.0;
        Event roadworks = new ObjectMapper().readValue("{\"eventID\":41,\"eventDescription\":\"Roadworks\","
                + "\"position\":{\"type\":\"Point\",\"coordinates\":[16.0,48.0027]}}", Event.class);

        // Checking the same event twice yields three posts: a haptic and then a warning for the
        // first check, and only a warning for the repeat, so the haptic fires once per event.
        warner.check(rider, roadworks);
        warner.check(rider, roadworks);
        assertEquals(3, posted.size());
        MessagePoiWarning warning = (MessagePoiWarning) posted.get(1);
        assertTrue(warning.poi.isDtras && !warning.dismissPoi);
        assertEquals("Roadworks", warning.poi.macroCategory);
        // The event sits 0.0027° of latitude north of the rider at the same longitude, which is
        // about 0.0027 × 111,200 m ≈ 300 m, hence the 2 m tolerance.
        assertEquals(300, warning.metersDistance, 2);
        assertTrue(posted.get(0) instanceof MessagePoiWarningHaptic);
        assertTrue(posted.get(2) instanceof MessagePoiWarning);

        // A curve event has no distance and stays shown for three updates.
        Event curve = new ObjectMapper().readValue("{\"eventID\":42,\"eventDescription\":\"Sharp curve\","
                + "\"position\":{\"type\":\"Point\",\"coordinates\":[16.0,48.001]}}", Event.class);
        warner.check(rider, curve);
        // The curve lies about 111 m away, yet its warning carries -555 instead of a distance.
        assertEquals(-555, ((MessagePoiWarning) posted.get(posted.size() - 1)).metersDistance, 0);
        posted.clear();
        // Across the four updates only one message is posted, and that message dismisses the curve
        // warning.
        for (int i = 0; i < 4; i++) {
            warner.onlyUpdate();
        }
        assertEquals(1, posted.size());
        assertTrue(((MessagePoiWarning) posted.get(0)).dismissPoi);
        service.destroy();
    }

    @Test
    public void heartbeatReachesTheServerAndAServerErrorReportsFalse() throws Exception {
        UUID gsk = UUID.randomUUID();
        List<Boolean> beats = new ArrayList<>();
        List<String> status = new ArrayList<>();
        PublishSubject<Boolean> heartbeatObservable = PublishSubject.create();
        PublishSubject<String> gskStatus = PublishSubject.create();
        heartbeatObservable.subscribe(beats::add);
        gskStatus.subscribe(status::add);

        // A successful beat emits true on heartbeatObservable. The final size check on status
        // shows that it emits nothing on gskStatus, since the two status entries come from the two
        // failures.
        Heartbeat._sendHeartbeat(new HashMap<>(), gsk, 3, new Location(48.0, 16.0), gskStatus, heartbeatObservable);
        runUntil(() -> beats.size() == 1);
        assertEquals(true, beats.get(0));
        assertTrue(server.dtras.getLastHeartbeatGps(gsk.toString()).contains("\"latitude\":48.0"));

        // Every heartbeat request now gets a 503. The finally block resets this so that later
        // tests see a working server.
        server.setFailing("dtraskit/heartbeat", 503);
        try {
            Heartbeat._sendHeartbeat(new HashMap<>(), gsk, 4, new Location(48.001, 16.0), gskStatus, heartbeatObservable);
            runUntil(() -> beats.size() == 2);
        } finally {
            server.setFailing("dtraskit/heartbeat", 0);
        }
        assertEquals(false, beats.get(1));
        assertTrue(JsonParser.parseString(status.get(0)).getAsJsonObject().get("error").getAsString()
                .contains("Connection to D-TRAS service has been lost"));

        // A heartbeat that cannot be sent at all reports the lost connection too.
        HashMap<String, String> unsendable = new HashMap<>();
        // A header value with a line break cannot be put on a request, so this beat fails before
        // reaching the server. It must still emit false and one more status entry.
        unsendable.put("X-Device", "line\nbreak");
        Heartbeat._sendHeartbeat(unsendable, gsk, 5, new Location(48.002, 16.0), gskStatus, heartbeatObservable);
        runUntil(() -> beats.size() == 3);
        assertEquals(false, beats.get(2));
        assertEquals(2, status.size());
    }

    /**
     * Drains the main looper every 10 ms while background work runs. It gives up after 10 s
     * without failing, so the assertions after each call are what catch a timeout.
     */
    private static void runUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
