/*
 * Drives ActivitySentinel under Robolectric together with a SentinelService that the test builds
 * by hand from the service intents the app queues. It checks what the screen shows and which
 * commands reach the sentinel object. Each test calls open first. open registers the test on the
 * default EventBus so onFirmware can record firmware strings, sets up the activity and runs any
 * queued service starts. tearDown then shuts the screen down, destroys the service unless a test
 * already did, and unregisters from the bus. Grants and sentinel fields meant to shape the first
 * connection attempt are set before open.
 */
package com.evmebex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.events.MessageCurveWarning;
import com.evmebex.events.MessageFirmwareVersion;
import com.evmebex.events.MessagePoiWarningHaptic;
import com.evmebex.services.SentinelService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ActivitySentinelTest {

    /**
     * Order in which the activity is expected to ask for permissions, one per request. The connect
     * test compares each request's first permission with the next entry here, so reordering the
     * entries breaks that test.
     */
    private static final String[] CHAIN = {Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN};

    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * JUnit builds a new test instance per test, so every test starts with a fresh sentinel whose
     * received list and fields carry nothing over.
     */
    private final SentinelDevice sentinel = new SentinelDevice();
    private ActivityController<ActivitySentinel> screen;
    /**
     * Stays null until the first start intent arrives. Tests that destroy the service themselves
     * set it back to null so tearDown does not destroy it twice.
     */
    private ServiceController<SentinelService> service;
    /**
     * Last firmware string seen on the bus; it stays null unless a MessageFirmwareVersion is
     * posted while the test is registered.
     */
    private String firmware;

    @After
    public void tearDown() {
        // Every test here calls open, so screen is always set by the time this runs.
        screen.pause().stop().destroy();
        if (service != null) {
            service.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onFirmware(MessageFirmwareVersion msg) {
        firmware = msg.firmwareString;
    }

    /** Opens the screen; the system then starts SentinelService for each startService the app made. */
    private ActivitySentinel open() {
        // Registers before setup so that a firmware message posted while the screen and service
        // start is not missed.
        EventBus.getDefault().register(this);
        screen = Robolectric.buildActivity(ActivitySentinel.class).setup();
        runStartedServices();
        return screen.get();
    }

    /**
     * Drains every queued start intent. The service is built and created only from the first
     * intent, and startCommand runs once per intent, so repeated starts reach the same instance,
     * as they would on a device where onCreate runs once.
     */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Any started service other than SentinelService fails the test here.
            assertEquals(SentinelService.class.getName(), intent.getComponent().getClassName());
            if (service == null) {
                service = Robolectric.buildService(SentinelService.class, intent).create();
            }
            service.startCommand(0, 1);
        }
        // Advances the main looper's clock by one second, so tasks posted with delays up to that
        // long also run before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    @Test
    public void connectWalksThePermissionChainAndShowsFirmwareAndBattery() {
        ActivitySentinel activity = open();
        assertEquals(app.getString(R.string.sentinel_not_connected), text(R.id.textSentinelConnectionInfo));

        // In each round, the activity's latest request must name the next permission in CHAIN. The
        // permission is granted in the shadow app and the result is then handed to the activity,
        // which is expected to move on to the next request.
        for (String permission : CHAIN) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(permission, request.requestedPermissions[0]);
            shadowOf(app).grantPermissions(permission);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // Runs whatever service starts the granted chain queued and lets the connection settle for
        // a second of clock time.
        runStartedServices();

        assertEquals(app.getString(R.string.sentinel_connected), text(R.id.textSentinelConnectionInfo));
        assertFalse(activity.findViewById(R.id.buttonSentinelConnect).isEnabled());
        // The service's firmware message must have reached onFirmware through the bus.
        assertEquals(SentinelDevice.FIRMWARE, firmware);
        assertEquals("87%", text(R.id.textSentinelBattery));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSentinelBattery).getVisibility());
    }

    @Test
    public void refusedPermissionEndsTheChainUnconnected() {
        ActivitySentinel activity = open();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        runStartedServices();

        // The request object is unchanged, so the denial ended the chain without asking for
        // another permission.
        assertEquals(request, shadowOf(activity).getLastRequestedPermission());
        assertTrue(sentinel.received.isEmpty());
        assertEquals(app.getString(R.string.sentinel_not_connected), text(R.id.textSentinelConnectionInfo));

        // Without the scan permission no discovery receiver was registered; the power-state one goes anyway.
        service.destroy();
        // Cleared so tearDown skips a second destroy.
        service = null;
        // No receiver for the adapter state broadcast may remain once the service is gone.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)).isEmpty());
    }

    @Test
    public void outOfRangeEachAttemptReplacesTheLastClientAndStoppingClosesIt() {
        // Out of range and with every permission granted before open, the first connection attempt
        // starts during setup and does not connect.
        sentinel.inRange = false;
        shadowOf(app).grantPermissions(CHAIN);
        open();
        // Forced warnings are posted while nothing is connected. Whatever clients those attempts
        // open, only one may still be open afterwards.
        MessageCurveWarning test = new MessageCurveWarning();
        test.force = true;
        for (int i = 0; i < 3; i++) {
            EventBus.getDefault().post(test);
        }
        assertEquals(1, sentinel.openClients());
        assertEquals(app.getString(R.string.sentinel_not_connected), text(R.id.textSentinelConnectionInfo));

        service.destroy();
        service = null;
        // Destroying the service must close the client that remained.
        assertEquals(0, sentinel.openClients());
    }

    @Test
    public void discoveryKeepsTheSentinelAndNotAnotherDeviceFound() {
        shadowOf(app).grantPermissions(CHAIN);
        open();
        // A second device with a different name is announced through a found broadcast, and idle
        // delivers it. The device the service holds must still be the one named Sentinel.
        BluetoothDevice headphones = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headphones).setName("Headphones");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, headphones));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sentinel", SentinelService.getBluetoothDevice().getName());
    }

    @Test
    public void warningsPulseWhenTheirSettingsAreOnAndTheTestButtonsForce() {
        PreferencesManager prefs = PreferencesManager.getInstance(app);
        // Both pulse settings are off before open, so the automatic warnings posted below must
        // send nothing.
        prefs.setCurveWarningSentinelActivated(false);
        // The app has no switch for the hazard pulse; its stored setting is turned off here.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("preference_hazard_warning_sentinel_activated", false).commit();
        shadowOf(app).grantPermissions(CHAIN);
        ActivitySentinel activity = open();
        // Drops whatever the connection sent during open, so only the pulses below are compared.
        sentinel.received.clear();

        EventBus.getDefault().post(new MessageCurveWarning());
        EventBus.getDefault().post(new MessagePoiWarningHaptic());
        assertEquals(Collections.emptyList(), sentinel.received);

        // The test buttons on this screen and on the curve assistant screen each send one w16 even
        // though the settings are off.
        activity.findViewById(R.id.buttonTestSentinel).performClick();
        assertEquals(Collections.singletonList("w16"), sentinel.received);
        Robolectric.setupActivity(ActivityCurveAssistant.class)
                .findViewById(R.id.buttonCurveAssistantTestSentinel).performClick();
        assertEquals(Arrays.asList("w16", "w16"), sentinel.received);

        prefs.setCurveWarningSentinelActivated(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("preference_hazard_warning_sentinel_activated", true).commit();
        // With both settings on, the curve warning adds w16 and the haptic POI warning adds w47,
        // in posting order.
        EventBus.getDefault().post(new MessageCurveWarning());
        EventBus.getDefault().post(new MessagePoiWarningHaptic());
        assertEquals(Arrays.asList("w16", "w16", "w16", "w47"), sentinel.received);
    }

    @Test
    public void bluetoothOffShowsDisconnectedAndOnReconnects() {
        shadowOf(app).grantPermissions(CHAIN);
        open();
        assertEquals(app.getString(R.string.sentinel_connected), text(R.id.textSentinelConnectionInfo));

        // Turning Bluetooth off must show the not-connected text and hide the battery row.
        sentinel.switchBluetooth(app, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.sentinel_not_connected), text(R.id.textSentinelConnectionInfo));
        assertEquals(View.GONE, screen.get().findViewById(R.id.layoutSentinelBattery).getVisibility());

        sentinel.switchBluetooth(app, true);
        // Idles for a second so that reconnect work posted with a delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.sentinel_connected), text(R.id.textSentinelConnectionInfo));
    }

    @Test
    public void buyButtonOpensTheShopLink() {
        // No permissions are granted here; the buy button is expected to work without a
        // connection.
        ActivitySentinel activity = open();
        activity.findViewById(R.id.buttonSentinelBuyNow).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The view intent's data must equal the link string resource unchanged.
        assertEquals(app.getString(R.string.link_sentinel_buy_now), intent.getDataString());
    }
}
