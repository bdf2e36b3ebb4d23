/*
 * STAND-IN: the air between the phone and the stand-in speakers: each LE scan that the app starts
 * hears every speaker's advertisement, once a second while it runs. The app starts scans from its
 * timer threads too, so the scanner's list is guarded. Registered in robolectric.properties. Not
 * part of the app; see README.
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
import java.util.Set;

@Implements(BluetoothLeScanner.class)
public class StandInScannerShadow extends ShadowBluetoothLeScanner {

    @Implementation
    @Override
    protected synchronized void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (getScanCallbacks().contains(callback)) {
            // as a phone does: a second start with the same callback fails and changes nothing
            main.post(() -> callback.onScanFailed(ScanCallback.SCAN_FAILED_ALREADY_STARTED));
            return;
        }
        super.startScan(filters, settings, callback);
        main.post(() -> advertise(callback));
    }

    /** Every speaker's advertisement reaches the scan now and then each second while it runs. */
    private void advertise(ScanCallback callback) {
        if (!getScanCallbacks().contains(callback)) {
            return;
        }
        for (StandInSpeaker speaker : new ArrayList<>(StandInBluetooth.speakers.values())) {
            ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                    ClassParameter.from(byte[].class, speaker.advertisement()));
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(
                    BluetoothAdapter.getDefaultAdapter().getRemoteDevice(speaker.address), record, -50,
                    SystemClock.elapsedRealtimeNanos()));
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> advertise(callback), 1000);
    }

    @Implementation
    @Override
    protected synchronized void stopScan(ScanCallback callback) {
        super.stopScan(callback);
    }

    @Override
    public synchronized Set<ScanCallback> getScanCallbacks() {
        return super.getScanCallbacks();
    }
}
