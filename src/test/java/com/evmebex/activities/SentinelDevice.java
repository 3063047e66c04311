// Stands in for the Sentinel haptic device: its side of the Nordic UART link, over Robolectric's Bluetooth shadows.
package com.evmebex.activities;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A bonded device named "Sentinel" on a switched-on adapter. Each GATT connection the app opens
 * gets the UART service (TX to write, RX to notify); the device comes in range a moment later,
 * records every text written to TX, answers "v" with its firmware and "b" with its battery charge
 * on RX.
 */
class SentinelDevice {
    static final String FIRMWARE = "sentinel fw 2.4";
    private static final UUID UART = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID TX = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID RX = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    final List<String> received = new ArrayList<>();
    int batteryPercent = 87;
    /** Out of range, the device never answers a connection. */
    boolean inRange = true;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice device = adapter.getRemoteDevice("C0:FF:EE:00:16:47");
    private final Handler radio = new Handler(Looper.getMainLooper());

    SentinelDevice() {
        shadowOf(adapter).setEnabled(true);
        shadowOf(device).setName("Sentinel");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        shadowOf(device).setGattConnectionInterceptor(this::attach);
    }

    /** Switches the adapter as the user would in the system settings, with the system's broadcast. */
    void switchBluetooth(Context context, boolean on) {
        shadowOf(adapter).setEnabled(on);
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    private void attach(BluetoothGatt gatt) {
        ShadowBluetoothGatt link = shadowOf(gatt);
        BluetoothGattService uart = new BluetoothGattService(UART, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        rx.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(tx);
        uart.addCharacteristic(rx);
        link.addDiscoverableService(uart);
        link.allowCharacteristicNotification(rx);

        BluetoothGattCallback app = link.getGattCallback();
        link.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic written, int status) {
                String text = new String(written.getValue(), StandardCharsets.UTF_8);
                received.add(text);
                app.onCharacteristicWrite(g, written, status);
                String answer = text.equals("v") ? FIRMWARE : text.equals("b") ? "b" + batteryPercent : null;
                if (answer != null) {
                    radio.post(() -> {
                        rx.setValue(answer);
                        app.onCharacteristicChanged(g, rx);
                    });
                }
            }
        });
        if (inRange) radio.post(() -> link.notifyConnection(device.getAddress()));
    }

    /** The GATT clients the app opened to the device and has not closed. */
    long openClients() {
        return shadowOf(device).getBluetoothGatts().stream().filter(g -> !shadowOf(g).isClosed()).count();
    }
}
