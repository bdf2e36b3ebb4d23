/*
 * STAND-IN: the phone's Bluetooth side of the stand-in speakers, inside Robolectric. It turns the
 * adapter on, bonds each speaker and connects the first one on A2DP (the speaker the phone plays
 * through), shows their advertisements to the app's LE scans, connects their GATT when the app
 * asks, and drops and restores a speaker's links when it restarts. Not part of the app; see README.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StandInBluetooth {

    static final UUID GAP_SERVICE = UUID.fromString("00001800-0000-1000-8000-00805F9B34FB");
    static final UUID DATA_SERVICE = UUID.fromString("65786365-6c70-6f69-6e74-2e636f6d0000");
    static final UUID NOTIFY_CHARACTERISTIC = UUID.fromString("65786365-6c70-6f69-6e74-2e636f6d0001");
    static final UUID WRITE_CHARACTERISTIC = UUID.fromString("65786365-6c70-6f69-6e74-2e636f6d0002");

    static final Map<String, StandInSpeaker> speakers = new LinkedHashMap<>();
    private static BluetoothA2dp a2dp;

    /** Bonds the speakers; the first is the one the phone plays through on A2DP. */
    public static void install(StandInSpeaker... standIns) {
        speakers.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> bonded = new HashSet<>();
        for (StandInSpeaker speaker : standIns) {
            speakers.put(speaker.address, speaker);
            BluetoothDevice device = adapter.getRemoteDevice(speaker.address);
            ShadowBluetoothDevice shadowDevice = shadowOf(device);
            shadowDevice.setName(speaker.name);
            shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
            shadowDevice.setGattConnectionInterceptor(gatt -> connect(speaker, gatt));
            bonded.add(device);
        }
        shadowOf(adapter).setBondedDevices(bonded);
        a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        if (standIns.length > 0) {
            ((ShadowBluetoothA2dp) Shadow.extract(a2dp)).addDevice(adapter.getRemoteDevice(standIns[0].address), BluetoothProfile.STATE_CONNECTED);
        }
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
    }

    /** The A2DP link to the speaker the phone plays through drops. */
    public static void disconnectA2dp(StandInSpeaker speaker) {
        ((ShadowBluetoothA2dp) Shadow.extract(a2dp)).removeDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(speaker.address));
    }

    /** The user turns Bluetooth off or on: the adapter changes and the system says so. */
    public static void setEnabled(boolean enabled) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(enabled);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, enabled ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    /** The services the app discovers, then the link comes up once connectGatt has returned. */
    private static void connect(StandInSpeaker speaker, BluetoothGatt gatt) {
        BluetoothGattService gap = new BluetoothGattService(GAP_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattService data = new BluetoothGattService(DATA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data.addCharacteristic(new BluetoothGattCharacteristic(NOTIFY_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        data.addCharacteristic(new BluetoothGattCharacteristic(WRITE_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(gap);
        shadowOf(gatt).addDiscoverableService(data);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (speaker.answering && !shadowOf(gatt).isClosed() && shadowOf(gatt).getGattCallback() != null) {
                shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            }
        });
    }

    /** Every GATT link the app holds to the speaker. */
    public static List<BluetoothGatt> gatts(StandInSpeaker speaker) {
        return new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(speaker.address)).getBluetoothGatts());
    }

    /** The speaker notifies the app with one frame on each open link. */
    public static void notifyApp(StandInSpeaker speaker, byte[] frame) {
        for (BluetoothGatt gatt : gatts(speaker)) {
            BluetoothGattService service = gatt.getService(DATA_SERVICE);
            if (service == null || shadowOf(gatt).isClosed() || shadowOf(gatt).getGattCallback() == null) {
                continue;
            }
            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_CHARACTERISTIC);
            notify.setValue(frame);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        }
    }

    /** A frame the app wrote: the speaker answers on the main looper, after the write returned. */
    static void written(BluetoothGatt gatt, byte[] command) {
        StandInSpeaker speaker = speakers.get(gatt.getDevice().getAddress());
        if (speaker == null || command == null) {
            return;
        }
        List<byte[]> replies = speaker.answer(command);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (byte[] reply : replies) {
                notifyApp(speaker, reply);
            }
        });
        if (speaker.restartDue) {
            speaker.restartDue = false;
            new Handler(Looper.getMainLooper()).postDelayed(() -> restart(speaker), 1000);
        }
    }

    /**
     * The speaker restarts, as a second after a firmware upgrade: its links drop and it stops
     * answering; two seconds later it is back, and the phone plays through it again if it did.
     */
    static void restart(StandInSpeaker speaker) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(speaker.address);
        boolean playing = a2dp.getConnectedDevices().contains(device);
        speaker.answering = false;
        if (playing) {
            disconnectA2dp(speaker);
            announce(device, BluetoothAdapter.STATE_DISCONNECTED);
        }
        for (BluetoothGatt gatt : gatts(speaker)) {
            if (!shadowOf(gatt).isClosed() && shadowOf(gatt).getGattCallback() != null) {
                shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            }
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            speaker.answering = true;
            if (playing) {
                ((ShadowBluetoothA2dp) Shadow.extract(a2dp)).addDevice(device, BluetoothProfile.STATE_CONNECTED);
                announce(device, BluetoothAdapter.STATE_CONNECTED);
            }
        }, 2000);
    }

    /** The phone's system tells apps that the audio link to the device came or went. */
    private static void announce(BluetoothDevice device, int state) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intent.putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, state);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }
}
