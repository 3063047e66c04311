/*
 * Tests the chat screen end to end against a chat server started in the test, with other riders
 * connected over OkHttp WebSockets. Riders send a position and distance setting when they connect,
 * and the server routes messages by distance. The tests then check what each rider and the
 * activity's list receive. Location fixes reach the activity by calling its locationCallback
 * directly. Server traffic arrives on other threads, so every wait goes through waitFor, which
 * polls while draining the main looper.
 */
package com.evmebex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.evmebex.Consts;
import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;
import replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityChatTest {

    /**
     * JUnit makes a new instance for each test, so each test starts its own server.
     */
    private final ReplacementServer server = ReplacementServer.start();

    /** Another rider's chat connection, with that rider's id token. */
    static class Rider extends WebSocketListener {
        /**
         * Written on OkHttp's listener thread and read on the test thread, hence a copy-on-write
         * list.
         */
        final List<String> received = new CopyOnWriteArrayList<>();
        final WebSocket socket;

        Rider(String email, double latitude, double longitude, int distanceSetting) throws Exception {
            // Signs in as this rider, with the email's part before '@' as the name, and uses the
            // id token to authorize the socket. This also changes the current user until the test
            // signs in as the app's user.
            String token = FirebaseAuth.getInstance().signIn(email, email.substring(0, email.indexOf('@')), "password")
                    .getIdToken(false).getResult().getToken();
            socket = new OkHttpClient().newWebSocket(new Request.Builder().url(Consts.CHAT_URL)
                    .header("Authorization", "Bearer " + token).build(), this);
            // The first packet sends the rider's position and distance setting, which the server
            // needs before it counts the rider as positioned.
            send("{\"latitude\":" + latitude + ",\"longitude\":" + longitude + ",\"distanceSetting\":" + distanceSetting + "}");
        }

        void send(String json) {
            socket.send(json);
        }

        boolean got(String text) {
            // Substring match over every packet so far, so packet order and framing do not matter.
            for (String packet : received) if (packet.contains(text)) return true;
            return false;
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            received.add(bytes.utf8());
        }
    }

    @Before
    public void setUp() {
        shadowOf((android.app.Application) ApplicationProvider.getApplicationContext())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Set before each activity starts, so the tutorial flag is already true when the chat
        // screen opens.
        PreferencesManager.getInstance(ApplicationProvider.getApplicationContext()).setTutorialChatShown(true);
    }

    @Test
    public void messageReachesRidersInRangeAndTheFilterWidensWhatArrives() throws Exception {
        Rider near = new Rider("near@chat.test", 48.25, 16.40, 0);
        Rider far = new Rider("far@chat.test", 52.52, 13.40, 1);
        // Both riders must be positioned on the server before the app connects, so the range
        // checks include them.
        waitFor(() -> server.chat.hasPositionedClient("near@chat.test") && server.chat.hasPositionedClient("far@chat.test"));
        FirebaseAuth.getInstance().signIn("me@chat.test", "Martina", "password");

        ActivityChat activity = Robolectric.buildActivity(ActivityChat.class).setup().get();
        Location here = new Location("gps");
        here.setLatitude(48.21);
        here.setLongitude(16.37);
        // Calling the callback directly gives the activity a fix without any location provider.
        activity.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(here)));
        // The socket is open once the answer to the app's position packet is shown.
        waitFor(() -> activity.findViewById(R.id.linearChatNoMessagesInRange).getVisibility() == View.VISIBLE);

        ((EditText) activity.findViewById(R.id.edittextChat)).setText("Hello riders");
        activity.findViewById(R.id.buttonChatSend).performClick();
        waitFor(() -> near.got("Hello riders") && shownTexts(activity).contains("Hello riders"));
        // The last packet the near rider got must carry the app user's display name.
        assertTrue(near.received.get(near.received.size() - 1).contains("\"username\":\"Martina\""));

        // Berlin is 520 km away: outside the far rider's 200 km, and outside the app's 200 km.
        far.send("{\"latitude\":52.52,\"longitude\":13.40,\"chatMessage\":{\"data\":[{\"text\":\"Servus from Berlin\"}]}}");
        waitFor(() -> far.got("Servus from Berlin"));
        // The app's message reaches only the rider in range.
        assertFalse(far.got("Hello riders"));
        // Idling first means a packet already queued for the main thread would have shown before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shownTexts(activity).contains("Servus from Berlin"));

        // Tapping the world option widens the filter, after which the distant message appears next
        // to the earlier one.
        activity.findViewById(R.id.layoutworld).performClick();
        waitFor(() -> shownTexts(activity).contains("Servus from Berlin"));
        assertTrue(shownTexts(activity).contains("Hello riders"));
    }

    @Test
    public void leavingBeforeTheFixStopsItsFetchAndTheDistanceChosenMeanwhileIsAskedFor() throws Exception {
        Rider berlin = new Rider("berlin@chat.test", 52.52, 13.40, 2);
        waitFor(() -> server.chat.hasPositionedClient("berlin@chat.test"));
        berlin.send("{\"latitude\":52.52,\"longitude\":13.40,\"chatMessage\":{\"data\":[{\"text\":\"Hallo aus Berlin\"}]}}");
        waitFor(() -> berlin.got("Hallo aus Berlin"));
        FirebaseAuth.getInstance().signIn("early@chat.test", "Emil", "password");

        ActivityController<ActivityChat> screen = Robolectric.buildActivity(ActivityChat.class).setup();
        ActivityChat activity = screen.get();
        // The widest distance is chosen before any fix exists, so it has to be sent along with the
        // later position.
        activity.findViewById(R.id.layoutworld).performClick();
        screen.pause();
        // Pausing before a fix drops the location callback, so the pending fetch ends with the
        // pause.
        assertNull(activity.locationCallback);
        screen.resume();
        Location here = new Location("gps");
        here.setLatitude(48.21);
        here.setLongitude(16.37);
        // Resuming made a new callback, and the fix goes to that one.
        activity.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(here)));
        // The distant message appears only if the distance chosen before the pause was sent with
        // the position.
        waitFor(() -> shownTexts(activity).contains("Hallo aus Berlin"));
    }

    @Test
    public void chatSocketRefusesAnUpgradeWithoutIdToken() throws Exception {
        // One-element array so the anonymous listener can hand the response back.
        Response[] failure = {null};
        new OkHttpClient().newWebSocket(new Request.Builder().url(Consts.CHAT_URL).build(), new WebSocketListener() {
            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                failure[0] = response;
            }
        });
        waitFor(() -> failure[0] != null);
        // An upgrade with no Authorization header must fail with HTTP 401.
        assertEquals(401, failure[0].code());
    }

    /** The message texts of the chat list, bound through the app's adapter. */
    private static List<String> shownTexts(ActivityChat activity) {
        RecyclerView recycler = activity.findViewById(R.id.recyclerChat);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is bound for each position with view type 0, so texts are read
            // without relying on which rows are laid out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, 0);
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(R.id.textChatMessage)).getText().toString());
        }
        return texts;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second deadline; each pass drains the main looper, then sleeps 20 ms to give the
        // network threads time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
