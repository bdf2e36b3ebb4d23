/*
 * Checks both ways the app ends. Pressing Back on the dashboard finishes the last activity; after
 * that the speaker's GATT link must have a last write starting with two given bytes, it must be
 * disconnected, and the device list must be empty. Swiping the task away must then delete a
 * firmware file placed in the app's firmware folder.
 */
package com.quavorio.hkconnectplus.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;

import com.quavorio.hkconnectplus.AppDriver;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import standin.StandInBluetooth;
import standin.StandInSpeaker;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void backDisconnectsAndFinishesAndRemovingTheTaskDeletesFirmware() throws Exception {
        StandInSpeaker speaker = new StandInSpeaker(Speakers.ADDRESS, "Living Room");
        StandInBluetooth.install(speaker);
        AppDriver driver = Speakers.startToDashboard();
        // Taken before Back so that the checks afterwards can inspect this same link object.
        BluetoothGatt gatt = StandInBluetooth.gatts(speaker).get(0);

        driver.back();
        assertNull(driver.activity());
        // Only the first two bytes of the latest write are compared, so any bytes after them may
        // vary.
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x35}, Arrays.copyOf(shadowOf(gatt).getLatestWrittenBytes(), 2));
        assertFalse(shadowOf(gatt).isConnected());
        assertTrue(HKDeviceManager.getInstance().getDevices().isEmpty());

        File firmware = new File(FileUtil.appFirmwareAbsolutePath, "speaker.dfu");
        // createNewFile returns false if the file already exists, so a file left over from earlier
        // would also fail here.
        assertTrue(firmware.createNewFile());
        driver.removeTask();
        assertFalse(firmware.exists());
    }
}
