/*
 * STAND-IN: the air between the phone and the stand-in speakers: each LE scan that the app starts
 * hears every speaker's advertisement. Registered in robolectric.properties. Not part of the app;
 * see README.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

@Implements(BluetoothLeScanner.class)
public class StandInScannerShadow extends ShadowBluetoothLeScanner {

    @Implementation
    @Override
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        super.startScan(filters, settings, callback);
        List<StandInSpeaker> advertising = new ArrayList<>(StandInBluetooth.speakers.values());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!getScanCallbacks().contains(callback)) {
                return;
            }
            for (StandInSpeaker speaker : advertising) {
                ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                        ClassParameter.from(byte[].class, speaker.advertisement()));
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(
                        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(speaker.address), record, -50,
                        SystemClock.elapsedRealtimeNanos()));
            }
        });
    }
}
