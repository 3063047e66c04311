/*
 * Keeps a started, unbound Android service linked over Bluetooth LE to a device named "Sentinel"
 * and relays app events to it as short text commands. On start, startConnectionProcess first looks
 * for a bonded device and otherwise runs discovery; the discovery and bonding receivers then lead
 * to connectGatt. The GATT callback finds the UART service, enables notifications on RX, sets
 * fullyConnected once TX exists and asks for firmware version and battery. EventBus subscribers
 * turn warning, battery and UART messages into sendData writes on TX, and RX replies come back as
 * firmware and battery events. The static device, the gatt client, tx/rx, fullyConnected and the
 * cached status and battery messages are shared by all these paths, while the adapter power
 * receiver closes the client when Bluetooth turns off and reconnects when it turns on.
 */
package com.evmebex.services;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.evmebex.PreferencesManager;
import com.evmebex.events.MessageBTPermissionDone;
import com.evmebex.events.MessageCurveWarning;
import com.evmebex.events.MessageFirmwareVersion;
import com.evmebex.events.MessagePoiWarningHaptic;
import com.evmebex.events.MessageSentineGetState;
import com.evmebex.events.MessageSentinelBattery;
import com.evmebex.events.MessageSentinelGetBattery;
import com.evmebex.events.MessageSentinelStatus;
import com.evmebex.events.MessageSentinelUART;
import com.evmebex.utils.AnalyticsUtils;
import com.evmebex.utils.Utils;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * onBind returns null, so components reach the service only through EventBus posts after
 * startService has run it.
 */
public class SentinelService extends Service {
    /**
     * sendData writes to this characteristic; replies arrive as notifications on RX_UUID and are
     * handled in onCharacteristicChanged.
     */
    private final static UUID TX_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    private final static UUID RX_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    /**
     * The Client Characteristic Configuration descriptor of RX; writing ENABLE_NOTIFICATION_VALUE
     * to it makes the peripheral push RX changes.
     */
    private final static UUID CLIENT_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static UUID BATTERY_LEVEL_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    /**
     * onServicesDiscovered looks up this service; when it is absent, tx and rx stay unset and
     * fullyConnected is not set to true.
     */
    private static UUID UART_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");


    //Variables used
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Static, so it outlives a service instance within the process and getBluetoothDevice can read
     * it; set by the bonded-device scan or the discovery receiver.
     */
    private static BluetoothDevice device;
    /**
     * Assigned by connectGatt and again inside the connection callback; closed and set to null
     * when the adapter turns off, and closed in onDestroy.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic rx;
    private BluetoothGattCharacteristic tx;
    /**
     * Stays null until an RX reply starting with "sentinel" arrives; while it is null, each
     * successful service discovery schedules a "v" request.
     */
    private String firmwareversion = null;
    /**
     * Last text given to logBluetoothStatus; onMessageGetState replays it for listeners that
     * subscribed late.
     */
    private String previousStatusMessage = "";
    /**
     * The gate for sendData: true only after discovery found TX, and cleared on GATT disconnect or
     * adapter off.
     */
    private boolean fullyConnected = false;
    /**
     * Battery reply cached with its arrival time so requests within 60 seconds can be answered
     * without a write.
     */
    private MessageSentinelBattery previousBatteryMessage = null;

    private BluetoothGattServer gattServer;

    /**
     * Arrays.toString gives "[A, B, C]"; the regex strips the first and last characters (the
     * brackets) and the split on ", " gives {"A", "B", "C"}. For Effect this yields the constant
     * names in declaration order. An enum with no constants gives "[]", which becomes "" and
     * splits to a one-element array holding "".
     */
    public static String[] getNamesFromEnum(Class<? extends Enum<?>> e) {
        return Arrays.toString(e.getEnumConstants()).replaceAll("^.|.$", "").split(", ");
    }

    /**
     * The constants carry no fields; only their names and declaration order exist here, so
     * reordering or inserting constants changes ordinal() and the order that getNamesFromEnum
     * returns.
     */
    public enum Effect {
        StrongClick100,
        StrongClick60,
        StrongClick30,
        SharpClick100,
        SharpClick60,
        SharpClick30,
        SoftBump100,
        SoftBump60,
        SoftBump30,
        DoubleClick100,
        DoubleClick60,
        TripleClick100,
        SoftFuzz60,

        //Specific lengths
        StrongBuzz100,
        Alert750ms,
        Alert1000ms,

        StrongClickOne100,
        StrongClickTwo80,
        StrongClickThree60,
        StrongClickFour30,

        MediumClickOne100,
        MediumClickTwo80,
        MediumClickThree60,

        SharpTickOne100,
        SharpTickTwo80,
        SharpTickThree60,

        ShortDoubleClickStrongOne100,
        ShortDoubleClickStrongTwo80,
        ShortDoubleClickStrongThree60,
        ShortDoubleClickStrongFour30,

        ShortDoubleClickMediumOne100,
        ShortDoubleClickMediumTwo80,
        ShortDoubleClickMediumThree60,

        ShortDoubleSharpTickOne100,
        ShortDoubleSharpTickTwo80,
        ShortDoubleSharpTickThree60,

        LongDoubleSharpClickStrongOne100,
        LongDoubleSharpClickStrongTwo80,
        LongDoubleSharpClickStrongThree60,
        LongDoubleSharpClickStrongFour30,

        LongDoubleSharpClickMediumOne100,
        LongDoubleSharpClickMediumTwo80,
        LongDoubleSharpClickMediumThree60,

        LongDoubleSharpTickOne100,
        LongDoubleSharpTickTwo80,
        LongDoubleSharpTickThree60,

        BuzzOne100,
        BuzzTwo80,
        BuzzThree60,
        BuzzFour40,
        BuzzFive20,

        PulsingStrongOne100,
        PulsingStrongTwo60,

        PulsingMediumOne100,
        PulsingMediumTwo60,

        PulsingSharpOne100,
        PulsingSharpTwo60,

         TransitionClickOne100,
         TransitionClickTwo80,
         TransitionClickThree60,
         TransitionClickFour40,
         TransitionClickFive20,
         TransitionClickSix10,

        TransitionHumOne100,
        TransitionHumTwo80,
        TransitionHumThree60,
        TransitionHumFour40,
        TransitionHumFive20,
        TransitionHumSix10,

        //Ramp down from 100 to 0
        TransitionRampDownLongSmoothOne100to0,
        TransitionRampDownLongSmoothTwo100to0,
        TransitionRampDownMediumSmoothOne100to0,
        TransitionRampDownMediumSmoothTwo100to0,
        TransitionRampDownShortSmoothOne100to0,
        TransitionRampDownShortSmoothTwo100to0,

        TransitionRampDownLongSharpOne100to0,
        TransitionRampDownLongSharpTwo100to0,
        TransitionRampDownMediumSharpOne100to0,
        TransitionRampDownMediumSharpTwo100to0,
        TransitionRampDownShortSharpOne100to0,
        TransitionRampDownShortSharpTwo100to0,

        //Ramp up from 0 to 100
        TransitionRampUpLongSmoothOne0to100,
        TransitionRampUpLongSmoothTwo0to100,
        TransitionRampUpMediumSmoothOne0to100,
        TransitionRampUpMediumSmoothTwo0to100,
        TransitionRampUpShortSmoothOne0to100,
        TransitionRampUpShortSmoothTwo0to100,

        TransitionRampUpLongSharpOne0to100,
        TransitionRampUpLongSharpTwo0to100,
        TransitionRampUpMediumSharpOne0to100,
        TransitionRampUpMediumSharpTwo0to100,
        TransitionRampUpShortSharpOne0to100,
        TransitionRampUpShortSharpTwo0to100,

        //Ramp down from 50 to 0
        TransitionRampDownLongSmoothOne50to0,
        TransitionRampDownLongSmoothTwo50to0,
        TransitionRampDownMediumSmoothOne50to0,
        TransitionRampDownMediumSmoothTwo50to0,
        TransitionRampDownShortSmoothOne50to0,
        TransitionRampDownShortSmoothTwo50to0,

        TransitionRampDownLongSharpOne50to0,
        TransitionRampDownLongSharpTwo50to0,
        TransitionRampDownMediumSharpOne50to0,
        TransitionRampDownMediumSharpTwo50to0,
        TransitionRampDownShortSharpOne50to0,
        TransitionRampDownShortSharpTwo50to0,

        //Ramp up from 0 to 50
        TransitionRampUpLongSmoothOne0to50,
        TransitionRampUpLongSmoothTwo0to50,
        TransitionRampUpMediumSmoothOne0to50,
        TransitionRampUpMediumSmoothTwo0to50,
        TransitionRampUpShortSmoothOne0to50,
        TransitionRampUpShortSmoothTwo0to50,

        TransitionRampUpLongSharpOne0to50,
        TransitionRampUpLongSharpTwo0to50,
        TransitionRampUpMediumSharpOne0to50,
        TransitionRampUpMediumSharpTwo0to50,
        TransitionRampUpShortSharpOne0to50,
        TransitionRampUpShortSharpTwo0to50,

        //Programatic
        LongBuzzForProgrammaticStopping100,

        SmoothHumOne50,
        SmoothHumTwo40,
        SmoothHumThree30,
        SmoothHumFour20,
        SmoothHumFive10

    };

    /**
     * Returns null until a bonded or discovered "Sentinel" has been stored.
     */
    public static BluetoothDevice getBluetoothDevice() {
        return device;
    }

    /**
     * Reads the system default adapter rather than the field, so it can be called before
     * onStartCommand assigns bluetoothAdapter.
     */
    public boolean isBluetoothEnabled() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    //Looks for an already paired device named "Sentinel"
    private void getBondedDevices() {

        //check if Bluetooth Adapter is null
        if (bluetoothAdapter == null) {
            // Filled lazily here for callers that reach this before onStartCommand has set the
            // field.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter == null) {
                // Without an adapter only an analytics event is logged, and device keeps whatever
                // value it had.
                AnalyticsUtils.logEventParameterless(this,"bluetooth_adapter_null_wtf");
                return;
            }
        }

        // On Android 12 and later both runtime permissions are required to list bonded devices;
        // leaving early keeps device unchanged.
        if (!hasBluetoothConnectPermission(this)) return;
        if (!hasBluetoothScanPermission(this)) return;

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        if (pairedDevices == null) return;

        // The loop does not break, so if several bonded devices share the name the last one
        // iterated wins; no match leaves an earlier device in place.
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice aDevice : pairedDevices) {
                if (aDevice != null && aDevice.getName() != null) {
                    Log.e("Motobit", "Device Name " + aDevice.getName());
                    // compareTo equal to 0 means an exact, case-sensitive match, so a name such as
                    // "sentinel" or "Sentinel 2" is not taken.
                    if (aDevice.getName().compareTo("Sentinel") == 0) {
                        device = aDevice;
                    }
                }
            }
        }
    }

    /**
     * BLUETOOTH_SCAN exists as a runtime permission only from API 31 (S); older releases grant
     * Bluetooth through install-time permissions, so true is returned.
     */
    public static boolean hasBluetoothScanPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            return true;

        return ActivityCompat.checkSelfPermission(
                context, Manifest.permission.BLUETOOTH_SCAN)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same API 31 rule as the scan check, applied to BLUETOOTH_CONNECT, which guards connectGatt
     * and the bonded-device listing.
     */
    public static boolean hasBluetoothConnectPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            return true;

        return ActivityCompat.checkSelfPermission(
                context,Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Starts the service only when Utils reports it is not already running, so a second call does
     * not run onStartCommand and the connection process again. A finishing or destroyed activity
     * is skipped because it is no longer a usable context for starting the service.
     */
    public static void startService(Activity activity) {
        if (!Utils.isMyServiceRunning(SentinelService.class, activity)) {

            if (activity.isFinishing()) return;
            if (activity.isDestroyed()) return;

            Intent serviceIntent = new Intent(activity, SentinelService.class);
            activity.startService(serviceIntent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * EventBus registration comes first so subscribers work even when a receiver cannot be
     * registered. The discovery receiver needs the scan permission on Android 12 and later; when
     * it is missing, onMessageBTPermissionGiven registers it once the grant is reported. The
     * adapter power receiver needs no permission and is always registered.
     */
    @Override
    public void onCreate() {
        Log.e("Motobit", "SentinelService: onCreate");
        logBluetoothStatus("SentinelService: onCreate");

        EventBus.getDefault().register(this);

        // Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        if (hasBluetoothScanPermission(this) || Build.VERSION.SDK_INT < Build.VERSION_CODES.S){
            Log.e("Motobit", "Service: has bluetooth connect permission");
            registerReceiver(bluetoothReceiver, filter);
        }
        else {
            Log.e("Motobit", "Service: has NO bluetooth connect permission");
        }

        IntentFilter powerStateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothAdapterPowerStateReceiver, powerStateFilter);
    }

    /**
     * The adapter is fetched again on every start command. START_NOT_STICKY means the system does
     * not recreate the service after killing it, so it runs again only through another
     * startService call.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Log.e("Motobit", "SentinelService: onStartCommand");

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        startConnectionProcess();

        return Service.START_NOT_STICKY;
    }

    /**
     * Order matters: the bonded lookup runs first so a known device skips discovery, then
     * permission and adapter checks, then either a direct GATT connect or a discovery scan. It is
     * reached from onStartCommand, from sendData when not connected, from the permission event and
     * when the adapter turns on.
     */
    private void startConnectionProcess() {

        //First get bonded devices
        getBondedDevices();

        if (!(hasBluetoothScanPermission(this))) {
            return;
        }

        //Check if BT is enabled
        if (!isBluetoothEnabled()) {
            logBluetoothStatus("Bluetooth not enabled");
            return;
        }

        //If no device is known yet, scan
        if (device != null) {
            connectGatt();
        } else {
            logBluetoothStatus("Device == null");
            startDeviceDiscovery();
        }
    }

    @Override
    public void onDestroy() {
        Log.e("Motobit", "SentinelService: onDestroy");

        // Unregistering stops EventBus from delivering messages to a destroyed service.
        EventBus.getDefault().unregister(this);

        // The power-state receiver is always registered. unregisterReceiver throws for a receiver
        // that was never registered (the discovery receiver without the scan permission, the
        // bonding one without a discovery), so each of those has its own try.
        unregisterReceiver(bluetoothAdapterPowerStateReceiver);
        try {
            unregisterReceiver(bluetoothReceiver);
        } catch (Exception ignored) {
        }
        try {
            unregisterReceiver(receiverBonding);
        } catch (Exception ignored) {
        }
        // The GATT client of the last connection is released with the service.
        if (gatt != null) {
            gatt.close();
        }
    }

    /**
     * Records the text for later replay and posts it without setting fullyConnected, so listeners
     * get the flag value that MessageSentinelStatus starts with, not the current connection state.
     */
    public void logBluetoothStatus(String message){
        previousStatusMessage = message;
        MessageSentinelStatus
                messageSentinelSTatus = new MessageSentinelStatus();
        messageSentinelSTatus.message = message;
        EventBus.getDefault().post(messageSentinelSTatus);
    }

    /**
     * Returns without action when no device is known or when BLUETOOTH_CONNECT is missing on
     * Android 12 and later.
     */
    private void connectGatt() {
        Log.e("Motobit", "calling connectGatt()");

        if (device == null) return;
        if (!(hasBluetoothConnectPermission(this))) {
            return;
        }

        // A new attempt replaces the client of an attempt that has not connected, which is
        // closed first.
        if (gatt != null && !fullyConnected) {
            gatt.close();
        }
        //Connect to device (Sentinel)
        gatt = device.connectGatt(this, true, new BluetoothGattCallback() {
            @Override
            public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
                super.onPhyUpdate(gatt, txPhy, rxPhy, status);
            }

            @Override
            public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
                super.onPhyRead(gatt, txPhy, rxPhy, status);
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);

                Log.e("bluetooth", "onConnectionStateChange");

                // The callback's client replaces the field. The hidden refresh clears the cached
                // service table on every state change, so the next discovery reads the services
                // from the device again.
                SentinelService.this.gatt = gatt;
                refreshDeviceCache(gatt);

                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Log.e("bluetooth", "GATT Connected!");
                    logBluetoothStatus("GATT Connected");

                    // discoverServices only starts the work; the result comes back in
                    // onServicesDiscovered, and false here means it never started.
                    if (!gatt.discoverServices()) {
                        Log.e("bluetooth", "Failed to start discovering services!");
                        logBluetoothStatus("Failed to start discovering services!");
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.e("bluetooth", "GATT Disconnected!");
                    logBluetoothStatus("GATT Disconected");
                    // Clearing the flag makes sendData start a reconnect instead of writing to a
                    // dead link.
                    fullyConnected = false;

                    {
                        MessageSentinelStatus
                                messageSentinelSTatus = new MessageSentinelStatus();
                        messageSentinelSTatus.fullyConnected = false;
                        messageSentinelSTatus.message = "Disconnected";
                        EventBus.getDefault().post(messageSentinelSTatus);
                    }

                    // Adds a separate status when the disconnect came with the adapter being off.
                    if (!isBluetoothEnabled()) {
                        logBluetoothStatus("Bluetooth Adapter off");
                    }

                } else {
                    Log.e("bluetooth", "Connection state changed.  New state: " + newState);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);

                Log.e("bluetooth", "onServiceDiscovered");

                // Check if the service discovery was successful
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Service discovery completed
                    Log.e("bluetooth", "Service discovery completed!");

                    List<BluetoothGattService> services = gatt.getServices();
                    Log.e("Motobit", "Services length: " + services.size());

                    for (BluetoothGattService service : services) {
                        // Print the service UUID
                        Log.e("Motobit", "Service UUID Found: " + service.getUuid().toString());
                    }

                } else {
                    // Service discovery failed
                    Log.e("bluetooth", "Service discovery failed with status: " + status);

                }

                BluetoothGattService uartService = gatt.getService(UART_UUID);
                if (uartService == null) {
                    Log.e("bluetooth", "UART service not found!");
                    return;
                }

                // Either characteristic can be null if the service lacks it; only tx decides
                // whether the link counts as fully connected.
                tx = uartService.getCharacteristic(TX_UUID);
                rx = uartService.getCharacteristic(RX_UUID);

                // setCharacteristicNotification only enables local delivery of callbacks; the
                // descriptor write below is what asks the peripheral to send notifications.
                if (!gatt.setCharacteristicNotification(rx, true)) {
                    Log.e("Motobit", "Couldn't set notifications for RX characteristic!");
                }

                if (rx.getDescriptor(CLIENT_UUID) != null) {
                    BluetoothGattDescriptor desc = rx.getDescriptor(CLIENT_UUID);
                    desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                    if (!gatt.writeDescriptor(desc)) {
                        Log.e("bluetooth", "Couldn't write RX client descriptor value!");
                    }
                } else {
                    Log.e("bluetooth", "Couldn't get RX client descriptor!");
                }

                // fullyConnected depends on tx alone, so it becomes true even when enabling RX
                // notifications failed above.
                if (tx != null) {
                    fullyConnected = true;
                    Log.e("Motobit", "in connectGatt: fully connected");

                    //Analytics: first connection to a Sentinel
                    PreferencesManager preferencesManager = PreferencesManager.getInstance(SentinelService.this);
                    // The event is logged whenever the preference manager reports a first
                    // connection.
                    if(preferencesManager.isFirstTimeSentinelConnection()){
                        AnalyticsUtils.logEventParameterless(SentinelService.this,"sentinel_first_connection");
                    }

                    {
                        MessageSentinelStatus
                                messageSentinelSTatus = new MessageSentinelStatus();
                        messageSentinelSTatus.fullyConnected = true;
                        messageSentinelSTatus.message = "Connected";
                        EventBus.getDefault().post(messageSentinelSTatus);

                    }

                    //Delayed posts to get firmware version and battery

                    if (firmwareversion == null) {
                        // Both requests go through the main looper with different delays (500 ms
                        // for "v", 700 ms for "b"). Spacing them keeps them from overlapping the
                        // pending descriptor write and each other, since Android allows one
                        // outstanding GATT operation and writeCharacteristic returns false while
                        // another is in progress.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            public void run() {
                                // Sent only while the firmware is unknown, so later reconnects
                                // reuse the stored string.
                                sendData("v");
                            }
                        }, 500);
                    }

                    // Battery is asked for on every successful discovery, which also refreshes
                    // previousBatteryMessage.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            sendData("b");
                        }
                    }, 700);

                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);

                Log.e("bluetooth", "Received(Read): " + characteristic.getStringValue(0));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);

                Log.e("bluetooth", "Write: " + characteristic.getStringValue(0));
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);

                // The notification payload is read as a string from offset 0, and the prefix
                // checks below pick the event type.
                String received = characteristic.getStringValue(0);

                // A reply starting with "sentinel" is taken as the firmware string; it is stored
                // and posted unchanged.
                if (received.startsWith("sentinel")) {
                    Log.e("Motobit", "SentinelService: sending Event Firmware");

                    MessageFirmwareVersion event = new MessageFirmwareVersion();
                    event.firmwareString = received;
                    firmwareversion = received;
                    EventBus.getDefault().post(event);
                }

                // A reply starting with "b" is passed on unparsed in values, stamped with the
                // current time for the 60-second cache.
                if (received.startsWith("b")) {
                    Log.e("Motobit", "SentinelService: sending Event Battery: " + received);
                    MessageSentinelBattery messageSentinelBattery = new MessageSentinelBattery();
                    messageSentinelBattery.values = received;
                    messageSentinelBattery.timestamp = System.currentTimeMillis();
                    previousBatteryMessage = messageSentinelBattery;
                    EventBus.getDefault().post(messageSentinelBattery);
                }

                Log.e("bluetooth", "Received(Changed): " + characteristic.getStringValue(0));
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                super.onReliableWriteCompleted(gatt, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
            }
        });
    }

    /**
     * When not fully connected nothing is written: the adapter state or "Not Connected" is
     * reported and a new connection attempt starts, so the given data is dropped, not queued.
     * Connected, the string is encoded as UTF-8 into TX; null or empty data is ignored. A false
     * result from writeCharacteristic, such as while another GATT operation is pending, is only
     * logged.
     */
    public void sendData(String data) {
        if (!fullyConnected) {
            //Check BT adapter is enabled
            if (!isBluetoothEnabled()) {
                logBluetoothStatus("Bluetooth disabled");
                return;
            }
            logBluetoothStatus("Error: Not Connected");

            //Try to connect again
            startConnectionProcess();
            return;
        }

        // Connected without a TX characteristic, only a status is posted and nothing is written.
        if (tx == null) {
            Log.e("Motobit", "Error: TX == null");
            logBluetoothStatus("Error: TX == null");
        }

        if (tx != null && data != null && !data.isEmpty()) {
            tx.setValue(data.getBytes(Charset.forName("UTF-8")));

            if (gatt.writeCharacteristic(tx)) {
                Log.e("bluetooth", "Sent: " + data);
            } else {
                Log.e("bluetooth", "Couldn't write TX characteristic!");
            }
        }
    }


    //Calls the hidden BluetoothGatt.refresh() via reflection to clear the cached services
    private boolean refreshDeviceCache(BluetoothGatt gatt){
        // getMethod throws when the platform has no public refresh(); the catch turns that, or a
        // failure inside invoke, into a false result.
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                return (Boolean) refresh.invoke(gatt);
            }
        }
        catch (Exception e) {
            Log.e("Motobit", "An exception occured while refreshing device");
        }
        return false;
    }

    /**
     * Each call registers the bonding receiver before starting the scan. startDiscovery is
     * asynchronous, and found devices arrive through bluetoothReceiver as ACTION_FOUND.
     */
    private void startDeviceDiscovery() {

        Log.e("Motobit", "startDeviceDiscovery");

        // Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(receiverBonding, filter);

        //Start discovery
        bluetoothAdapter.startDiscovery();
    }

    /**
     * Completes the pairing path: when a bond reaches BONDED it connects using the static device
     * set by the discovery receiver. BOND_BONDING and BOND_NONE are only reported, and a missing
     * extra (ERROR) matches no case.
     */
    private final BroadcastReceiver receiverBonding = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                switch (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)) {
                    case BluetoothDevice.BOND_BONDING:
                        Log.e("Motobit", "Receiver: Bonding");
                        logBluetoothStatus("Receiver: Bonding");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.e("Motobit", "Receiver: Bonded");
                        logBluetoothStatus("Receiver: Bonded");
                        connectGatt();
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.e("Motobit", "Receiver: Bond none");
                        logBluetoothStatus("Receiver: Bond none");
                }
            }
        }
    };



    /**
     * Handles discovery broadcasts. A matching "Sentinel" is stored in the static device and the
     * scan is cancelled; a bonded device is connected directly, and an unbonded one is paired
     * first.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.e("Motobit", "onReceive(Bluetoothfilter)");

            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Discovery has found a device. Get the BluetoothDevice
                // object and its info from the Intent; only a Sentinel is kept.
                BluetoothDevice foundDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Same exact, case-sensitive name match as the bonded-device lookup; nameless
                // devices are skipped.
                if (foundDevice.getName() != null && foundDevice.getName().compareTo("Sentinel") == 0) {
                    device = foundDevice;

                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        //Bond to device
                        device.createBond();
                        Log.e("Motobit", "MOTOBIT SENTINEL FOUND: BONDED");

                        //Cancel discovery
                        bluetoothAdapter.cancelDiscovery();

                        //Connect after a short delay
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectGatt();
                            }
                        }, 1500);


                    } else {
                        Log.e("Motobit", "MOTOBIT SENTINEL FOUND: BONDING NOW");

                        //Cancel discovery
                        bluetoothAdapter.cancelDiscovery();

                        //Bond to device
                        device.createBond();

                        //Check to see if ok
                        if (device.getBondState() == BluetoothDevice.BOND_BONDED)
                            Log.e("Motobit", "Bonded successfully");
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Log.e("Motobit", "ACTION_DISCOVERY_STARTED");
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.e("Motobit", "ACTION_DISCOVERY_FINISHED");
            }
        }
    };


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////EVENT METHODS/////////////////////////////////////////////////////////////////////
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageBTPermissionGiven(MessageBTPermissionDone messageBTPermissionDone) {
        // Runs when another component reports that the Bluetooth permission was granted. It
        // registers the discovery receiver that onCreate may have skipped and restarts the
        // connection process; being fully connected is only logged and does not stop either step.
        Log.e("Motobit", "SentinelService: onMessageBtPermissionGiven");

        if (fullyConnected)
            Log.e("Motobit", "Fully connected: nothing to do");

        // Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        registerReceiver(bluetoothReceiver, filter);
        startConnectionProcess();
    }

    //If message is received: send w16
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageCurveWarning(MessageCurveWarning messageCurveWarning) {
        // Sends "w16" unless the curve-warning preference is off and the message is not forced.
        Log.e("Motobit", "Sentinel: w16");

        if (!PreferencesManager.getInstance(this).isCurveWarningSentinelActivated() && !messageCurveWarning.force) {
            Log.e("Motobit", "Not activated in Preferences, not triggering(Curve Warning, Sentinel)");
            return;
        }

        //Send message
        sendData("w16");

        //Analytics: Haptic Feedback
        if(fullyConnected && tx != null)
            AnalyticsUtils.logEventParameterless(this,"sentinel_warning_curve");
    }

    //If message is received: send w47
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessagePOIWarningHaptic(MessagePoiWarningHaptic messagePOIWarningHaptic) {
        // Same pattern as the curve warning, with the hazard-warning preference and the "w47"
        // command.
        Log.e("Motobit", "Sentinel: w47");

        if (!PreferencesManager.getInstance(this).isHazardWarningSentinelActivated() && !messagePOIWarningHaptic.force) {
            Log.e("Motobit", "Not activated in Preferences, not triggering(POi warning, Sentinel)");
            return;
        }

        //Send message to trigger POI warning
        sendData("w47");

        //Analytics: Haptic Feedback
        if(fullyConnected && tx != null)
            AnalyticsUtils.logEventParameterless(this,"sentinel_warning_poi");

    }

    //If message is received: send b
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageSentinelGetBattery(MessageSentinelGetBattery messageSentinelGetBattery) {
        // With no cached reply a fresh "b" request is sent; the answer arrives later through
        // onCharacteristicChanged.
        if (previousBatteryMessage == null){
            sendData("b");
            return;
        }

        //If we have a previous battery message that was sent less than 60 seconds ago
        //dispatch that message
        if ((System.currentTimeMillis() - previousBatteryMessage.timestamp) > 60000){
            sendData("b");
        } else {
            EventBus.getDefault().post(previousBatteryMessage);
        }
    }

    //If message is received: send UART
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageUART(MessageSentinelUART messageSentinelUART) {
        // Forwards the raw text unchanged; sendData drops null or empty strings.
        sendData(messageSentinelUART.tx);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageGetState(MessageSentineGetState messageSentineGetState) {

        // Lets a newly shown screen learn the last status text together with the current
        // fullyConnected value without waiting for the next change.
        Log.e("Motobit", "onMessageGetState: sending previous message: " + previousStatusMessage);

        MessageSentinelStatus
                messageSentinelStatus = new MessageSentinelStatus();
        messageSentinelStatus.message = previousStatusMessage;
        messageSentinelStatus.fullyConnected = fullyConnected;

        EventBus.getDefault().post(messageSentinelStatus);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////BLUETOOTH ADAPTER CHANGE/////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private final BroadcastReceiver bluetoothAdapterPowerStateReceiver = new BroadcastReceiver() {
        // Follows adapter power changes; the turning-on and turning-off states are ignored.
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (state) {
                    case BluetoothAdapter.STATE_OFF: {
                        Log.e("Motobit", "Bluetooth turned off");

                        // Closing and clearing the client releases it, so the next connectGatt
                        // builds a new one.
                        if (gatt != null) {
                            gatt.close();
                            gatt = null;
                        }

                        // With the flag cleared, sendData reports "Bluetooth disabled" instead of
                        // writing until the link is back.
                        fullyConnected = false;

                        {
                            MessageSentinelStatus
                                    messageSentinelSTatus = new MessageSentinelStatus();
                            messageSentinelSTatus.fullyConnected = false;
                            messageSentinelSTatus.message = "BT off";
                            EventBus.getDefault().post(messageSentinelSTatus);
                        }
                        break;
                    }
                    case BluetoothAdapter.STATE_ON: {
                        Log.e("Motobit", "Bluetooth turned on");

                        // Restarting goes through the bonded lookup again, so a known device
                        // reconnects without a new scan.
                        startConnectionProcess();
                        break;
                    }
                }

            }
        }
    };

}
