/*
 * Runs the engine's static managers and parsers under Robolectric with no Bluetooth link. Before
 * each test a fresh master HKDeviceModel is installed as the main device. A test then either feeds
 * a hand-built reply frame to CommandParser or runs an operation against that model. It checks the
 * model, the command frame the last operation built (read through PacketFormat.getCommand()), or
 * the result codes that the shared handler collects. An ACK only reaches an operation that was set
 * as the speaker's current one before the reply arrives.
 */
package com.quavorio.hkconnectplus.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavorio.hkconnectplus.engine.constants.Feature;
import com.quavorio.hkconnectplus.engine.constants.PacketFormat;
import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.interfaces.IViewHandler;
import com.quavorio.hkconnectplus.engine.managers.DeviceDiscoveryManager;
import com.quavorio.hkconnectplus.engine.managers.EngineManager;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.operations.DisconnectDeviceOperation;
import com.quavorio.hkconnectplus.engine.operations.RenameDeviceOperation;
import com.quavorio.hkconnectplus.engine.operations.ScanDevicesOperation;
import com.quavorio.hkconnectplus.engine.operations.SetMFBStatusOperation;
import com.quavorio.hkconnectplus.engine.operations.SwitchLRChannelsOperation;
import com.quavorio.hkconnectplus.engine.parser.CommandParser;
import com.quavorio.hkconnectplus.engine.parser.ProductColourIconParser;
import com.quavorio.hkconnectplus.engine.parser.ProductFeatureListParser;
import com.quavorio.hkconnectplus.engine.result.BaseResult;
import com.quavorio.hkconnectplus.engine.utils.DfuCRC;
import com.quavorio.hkconnectplus.engine.utils.HexHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine as the Application starts it: the shipped data files, the speaker's reply frames and
 * the command frames.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    /**
     * Replaced before every test by mainSpeaker, so values that one test's frames store never
     * carry into the next test through this field.
     */
    private HKDeviceModel speaker;
    /**
     * Result codes in arrival order; tests index into it, so results.get(1) is the second result
     * the handler received.
     */
    private final List<ResultCode> results = new ArrayList<>();
    private final IViewHandler handler = new IViewHandler() {
        @Override
        public void onEngineResult(BaseResult baseResult) {
            // Only the code is kept; the result object itself is dropped.
            results.add(baseResult.getResultCode());
        }

        @Override
        public void updateCurrentView(IViewHandler iViewHandler) {
        }
    };

    /**
     * Gives a BaseResult whose setResultCode stores the code in its resultCode field, for
     * operations that need a result object before they run.
     */
    private static BaseResult newResult() {
        return new BaseResult() {
            @Override
            public void setResultCode(ResultCode resultCode) {
                this.resultCode = resultCode;
            }
        };
    }

    /**
     * The parser and the operations act on the manager's main device, so the new model is made
     * master and installed there before each test.
     */
    @Before
    public void mainSpeaker() {
        speaker = new HKDeviceModel();
        speaker.setIsMasterSpeaker(true);
        HKDeviceManager.getInstance().setMainDeviceEngineModel(speaker);
    }

    /**
     * Turns a hex string into raw frame bytes, two hex digits per byte.
     */
    private static byte[] frame(String hex) {
        return CommandParser.decodeHex(hex.toCharArray());
    }

    /**
     * Reads the product feature list and the colour-icon data as shipped with the app.
     */
    @Test
    public void applicationLoadsShippedDataFiles() {
        assertTrue(ProductFeatureListParser.isPidExistInXml("2015"));
        assertFalse(ProductFeatureListParser.isPidExistInXml("9999"));
        assertTrue(ProductFeatureListParser.isFeatureSupported("2015", Feature.FIRMWARE_UPDATE_SUPPORT));
        assertFalse(ProductFeatureListParser.isFeatureSupported("2016", Feature.L_R_CHANNEL));
        // Product 2015 has a release URL pointing at the local server; 2016 has none and gives
        // null.
        assertTrue(Feature.getReleaseUpdateURL("2015").startsWith("http://localhost:"));
        assertNull(Feature.getReleaseUpdateURL("2016"));
        assertEquals("speaker_icon_red", ProductColourIconParser.getProductColourIconModel("2015", "02").getSpeakerIconResourceFileName());
        // an unknown model id falls back to model 1
        assertEquals("speaker_icon_blue", ProductColourIconParser.getProductColourIconModel("2015", "07").getSpeakerIconResourceFileName());
    }

    @Test
    public void speakerFeaturesFollowItsProduct() {
        speaker.setProductId("2015");
        assertTrue(speaker.isFeatureSupported(Feature.FIRMWARE_UPDATE_SUPPORT));
        speaker.setProductId("2016");
        assertFalse(speaker.isFeatureSupported(Feature.L_R_CHANNEL));
    }

    /**
     * Calling init on an engine that is already running must drop the devices of the earlier
     * session, including the main model that mainSpeaker set.
     */
    @Test
    public void initialisingTheEngineAgainClosesTheEarlierSession() {
        HKDeviceManager.getInstance().getDevices().put("00:11:22:33:44:55", speaker);
        EngineManager.getInstance().init(RuntimeEnvironment.getApplication());
        assertTrue(HKDeviceManager.getInstance().getDevices().isEmpty());
        assertNull(HKDeviceManager.getInstance().getMainDeviceEngineModel());
    }

    @Test
    public void discoveryOnAPhoneWithoutBluetoothReportsItUnsupported() {
        // With Bluetooth support turned off in Robolectric's shadow, discovery init reports
        // BLUETOOTH_NOT_SUPPORTED as the first result through the handler.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        DeviceDiscoveryManager.getInstance().init(RuntimeEnvironment.getApplication(), handler);
        assertEquals(ResultCode.BLUETOOTH_NOT_SUPPORTED, results.get(0));
    }

    /**
     * The length byte 0x1e is 30, counting the bytes after it: 00, c1, the name length 07 and its
     * 7 bytes, then the tagged fields 42 to 48, with a 2-byte pid and a 6-byte mac.
     */
    @Test
    public void deviceInfoFrameFillsTheSpeaker() {
        // index 00, name "Kitchen", pid 2015, mid 01, battery 0xd0 (80 % charging), one linked
        // speaker, no channel, audio source 1, mac
        new CommandParser().processSpeakerResponse(speaker,
                frame("aa121e00c1074b69746368656e422015430144d0450146004701481122334455 66".replace(" ", "")));
        assertEquals("Kitchen", speaker.getDeviceName());
        assertEquals("2015", speaker.getProductId());
        assertEquals("01", speaker.getModelId());
        assertEquals(80, speaker.getBatteryPercent());
        assertTrue(speaker.isChargingState());
        assertEquals(1, speaker.getAudioSource());
        assertEquals("NONE_CHANNEL", speaker.getLeftRightNoneChannel());

        // This is the same frame with battery byte 0x32 and 01 after the 0x46 tag. 0x32 is 50 with
        // the top bit clear, so the speaker is at 50 % and not charging, just as 0xd0 is 0x80 plus
        // 80.
        new CommandParser().processSpeakerResponse(speaker,
                frame("aa121e00c1074b69746368656e42201543014432450146014701481122334455 66".replace(" ", "")));
        assertEquals(50, speaker.getBatteryPercent());
        assertFalse(speaker.isChargingState());
        assertEquals("LEFT_CHANNEL", speaker.getLeftRightNoneChannel());
    }

    @Test
    public void deviceInfoFrameWithAaBytesInItsPayload() {
        // name "Cr\u00eape" (c3 aa), battery 0xaa (42 % charging), mac ending in aa
        new CommandParser().processSpeakerResponse(speaker,
                frame("aa121d00c1064372c3aa7065422015430144aa450146004701481122334455aa"));
        // Payload bytes equal to the aa start byte, in the name, the battery and the mac, must not
        // cut the frame short; the length 0x1d is 29 because the name takes 6 UTF-8 bytes.
        assertEquals("Cr\u00eape", speaker.getDeviceName());
        assertEquals("2015", speaker.getProductId());
        assertEquals(42, speaker.getBatteryPercent());
        assertTrue(speaker.isChargingState());
    }

    @Test
    public void firmwareVersionFrame() {
        // The first three of the four bytes counted by length 04 become the dotted version.
        new CommandParser().processSpeakerResponse(speaker, frame("aa420401020305"));
        assertEquals("1.2.3", speaker.getmFirmwareVersion());
    }

    @Test
    public void ackReachesTheCurrentOperation() {
        RenameDeviceOperation rename = new RenameDeviceOperation();
        rename.setResult(newResult());
        rename.setDeviceName("Patio");
        speaker.setCurrentOperation(rename);
        rename.performOperation(handler, rename, speaker);

        // an ACK for another command is not the rename's
        new CommandParser().processSpeakerResponse(speaker, frame("aa00023200"));
        // This ACK's third byte is 0x32, the command byte of the MFB frame, not the rename's 0x15,
        // so the rename ignores it and nothing reaches the handler.
        assertTrue(results.isEmpty());
        new CommandParser().processSpeakerResponse(speaker, frame("aa00021500"));
        // An ACK for 0x15 ending in 00 is success, and only then is the new name stored on the
        // speaker.
        assertEquals(ResultCode.SUCCESS, results.get(0));
        assertEquals("Patio", speaker.getDeviceName());
        // The same ACK ending in 01 arrives as the second result, FAIL.
        new CommandParser().processSpeakerResponse(speaker, frame("aa00021501"));
        assertEquals(ResultCode.FAIL, results.get(1));
    }

    @Test
    public void aChannelIsStoredOnlyWhenTheSpeakerAcceptsIt() {
        SwitchLRChannelsOperation channels = new SwitchLRChannelsOperation();
        channels.setResult(newResult());
        channels.setAudioChannel("LEFT_CHANNEL");
        speaker.setCurrentOperation(channels);
        channels.performOperation(handler, channels, speaker);
        String before = speaker.getLeftRightNoneChannel();
        // A refused switch (last byte 01) leaves the stored channel as it was; the accepted ACK
        // that follows stores LEFT_CHANNEL.
        new CommandParser().processSpeakerResponse(speaker, frame("aa00021501"));
        assertEquals(ResultCode.FAIL, results.get(0));
        assertEquals(before, speaker.getLeftRightNoneChannel());
        new CommandParser().processSpeakerResponse(speaker, frame("aa00021500"));
        assertEquals(ResultCode.SUCCESS, results.get(1));
        assertEquals("LEFT_CHANNEL", speaker.getLeftRightNoneChannel());
    }

    @Test
    public void scanClosureReadsTheResultSetOnTheOperation() {
        ScanDevicesOperation scan = new ScanDevicesOperation();
        // With no result set, closure gives false instead of failing.
        assertFalse(scan.closure(null));
        BaseResult found = newResult();
        found.isSuccess = true;
        scan.setResult(found);
        // closure answers from the isSuccess flag of the result set on the operation; the argument
        // is null in both calls.
        assertTrue(scan.closure(null));
    }

    @Test
    public void operationsBuildTheirFrames() {
        speaker.setDeviceIndex(0);
        RenameDeviceOperation rename = new RenameDeviceOperation();
        rename.setDeviceName("Kitchen");
        rename.performOperation(handler, rename, speaker);
        // 0x0A is 10, counting the bytes after it: the device index 00 from setDeviceIndex, c1,
        // the name length 07 and the 7 name bytes.
        assertEquals("AA150A00C1074B69746368656E", HexHelper.bytesToHex(PacketFormat.getCommand()));

        SwitchLRChannelsOperation channels = new SwitchLRChannelsOperation();
        channels.setAudioChannel("RIGHT_CHANNEL");
        channels.performOperation(handler, channels, speaker);
        // Length 03 covers the index 00, the channel tag 0x46 also seen in the info frame, and 02
        // for RIGHT_CHANNEL.
        assertEquals("AA1503004602", HexHelper.bytesToHex(PacketFormat.getCommand()));

        SetMFBStatusOperation mfb = new SetMFBStatusOperation(true);
        mfb.performOperation(handler, mfb, speaker);
        // The MFB frame carries no device index: its one data byte is 01 for true.
        assertEquals("AA320101", HexHelper.bytesToHex(PacketFormat.getCommand()));

        new DisconnectDeviceOperation().performOperation(handler, null, speaker);
        // Disconnect is passed null instead of an operation object; its one data byte is 00.
        assertEquals("AA350100", HexHelper.bytesToHex(PacketFormat.getCommand()));
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x11, 0x01, 0x00}, PacketFormat.REQ_DEV_INFO);
    }

    @Test
    public void dfuCrcOfEvenAndOddImages() {
        byte[] image = {1, 2, 3, 4, 5, 6};
        // The 6-byte image has even length and gets a real CRC, the same for an equal copy and
        // different once a byte changes.
        long crc = DfuCRC.fileCrc(image);
        assertNotEquals(-1, crc);
        assertEquals(crc, DfuCRC.fileCrc(image.clone()));
        image[5] = 7;
        assertNotEquals(crc, DfuCRC.fileCrc(image));
        // An image of odd length, here 3 bytes, gives -1 instead of a CRC.
        assertEquals(-1, DfuCRC.fileCrc(new byte[]{1, 2, 3}));
    }
}
