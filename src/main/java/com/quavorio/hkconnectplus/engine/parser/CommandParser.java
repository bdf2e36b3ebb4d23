/*
 * Turns raw byte responses from a speaker into device state. processSpeakerResponse hex-encodes
 * the bytes, cuts the hex text into frames by each frame's length byte, and dispatches each frame
 * on its first four characters, a marker plus a command byte. The frames sit in a static list that
 * encodeHexStr fills and computeResponse then reads, so the encode step must run first.
 * retDevInfoTokenIds takes device-info frames apart from the end of the payload, and
 * setAndParseData writes them to a device model. Other frame types pass acknowledgements,
 * firmware-upgrade replies, the firmware version, button status, speaker removal and role to the
 * managers, and several outcomes are reported through DeviceDiscoveryManager.setResult.
 */
package com.quavorio.hkconnectplus.engine.parser;

import com.quavorio.hkconnectplus.engine.constants.Constant;
import com.quavorio.hkconnectplus.engine.constants.ResultCode;
import com.quavorio.hkconnectplus.engine.constants.Role;
import com.quavorio.hkconnectplus.engine.logger.Logger;
import com.quavorio.hkconnectplus.engine.managers.DeviceDiscoveryManager;
import com.quavorio.hkconnectplus.engine.managers.HKDeviceManager;
import com.quavorio.hkconnectplus.engine.model.HKDeviceModel;
import com.quavorio.hkconnectplus.engine.operations.FirmwareUpgradeOperation;
import com.quavorio.hkconnectplus.engine.operations.SetMFBStatusOperation;

import java.util.ArrayList;
import java.util.List;

public class CommandParser {

    /**
     * These tables map a nibble value from 0 to 15 to its hex character. encodeHexStr(byte[]) uses
     * the lower-case table, so the frame headers in the switch are compared against lower-case
     * strings such as "aa12".
     */
    private static final char[] DIGITS_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static final char[] DIGITS_UPPER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * This field is static, so it holds the frames of the latest encodeHexStr(byte[]) call made
     * through any instance.
     */
    private static List<String> commandList;
    /**
     * Counts the "aa45" frames this instance has handled; it is only ever incremented.
     */
    private int counter = 0;
    private static final String TAG = "CommandParser";

    /**
     * Hex-encodes the bytes in lower case and returns that text. As a side effect it replaces
     * commandList with the frames found in the text.
     */
    public static String encodeHexStr(byte[] data) {
        String s = encodeHexStr(data, true);
        // Each frame is cut at the end its length byte gives, as "aa" may also occur inside a
        // payload. The pieces leave out the "aa" markers, so getCommandList puts the prefix back
        // on each piece.
        List<String> values = new ArrayList<>();
        // Each step reads the length byte at characters i+4 to i+6 and moves past a 6-character
        // header plus two characters per payload byte. Example: "aa00023400" has length byte 02,
        // so end = 0 + 6 + 4 = 10 and the piece is "00023400". A tail shorter than 6 characters is
        // dropped.
        for (int i = 0, end; i + 6 <= s.length(); i = end) {
            // Math.min makes a last frame whose length byte promises more than the data holds stop
            // at the end of the text instead of throwing. getCommandList then sees that frame as
            // incomplete.
            end = Math.min(s.length(), i + 6 + 2 * Integer.parseInt(s.substring(i + 4, i + 6), 16));
            values.add(s.substring(i + 2, end));
        }
        commandList = new ArrayList<>();
        commandList = getCommandList(values.toArray(new String[0]));
        return s;
    }

    /**
     * Turns hex text back into bytes, two characters per byte, high nibble first; upper and lower
     * case both work. Example: "0aFf" gives {0x0a, (byte) 0xff}. Odd length, or any non-hex
     * character, throws RuntimeException.
     */
    public static byte[] decodeHex(final char[] data) {

        final int len = data.length;

        if ((len & 0x01) != 0) {
            throw new RuntimeException("Decode Hex Runtime Exception");
        }

        final byte[] out = new byte[len >> 1];

        // i indexes output bytes and j indexes input characters, so j moves two steps for each
        // step of i.
        for (int i = 0, j = 0; j < len; i++) {
            int f = toDigit(data[j], j) << 4;
            j++;
            f |= toDigit(data[j], j);
            j++;
            out[i] = (byte) (f & 0xFF);
        }

        return out;
    }

    /**
     * Character.digit returns -1 for anything that is not a hex digit in radix 16. In that case
     * the character and its index go into the exception message.
     */
    protected static int toDigit(final char ch, final int index) {
        final int digit = Character.digit(ch, 16);
        if (digit == -1) {
            throw new RuntimeException("Runtime Exception todigit() char = " + ch + " index =" + index);
        }
        return digit;
    }

    private static String encodeHexStr(final byte[] data, final boolean toLowerCase) {
        return encodeHexStr(data, toLowerCase ? DIGITS_LOWER : DIGITS_UPPER);
    }

    /**
     * Writes two characters per byte, high nibble first, taken from the given table. Example:
     * (byte) 0xaa is -86; 0xF0 & -86 = 0xA0, shifted right by 4 gives 10, and 0x0F & -86 = 10, so
     * the output is "aa".
     */
    protected static String encodeHexStr(final byte[] data, final char[] toDigits) {
        final int l = data.length;
        final char[] out = new char[l << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            // The mask is applied before the shift so that the sign bits of a negative byte, once
            // widened to int, never reach the index. This keeps the index between 0 and 15.
            out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
            out[j++] = toDigits[0x0F & data[i]];
        }
        return new String(out);
    }

    /**
     * Rebuilds whole frames from the pieces that encodeHexStr cuts. A frame is complete when its
     * hex length is 6 + 2 * length byte. A piece that fails this check is joined to the next piece.
     */
    private static List<String> getCommandList(String[] valuesArray) {

        // This local commandList shadows the static field. Pieces are removed from it as they are
        // consumed, and finished frames go to processedCommandList.
        List<String> commandList = new ArrayList<>();
        List<String> processedCommandList = new ArrayList<>();

        for (String value : valuesArray) {
            if (value != null && !value.isEmpty())
                commandList.add("aa" + value);
        }

        // a single response needs no splitting or joining
        if (commandList.size() <= 1)
            return commandList;

        // Every pass removes the head piece and ends with i--, so the loop always works on index 0
        // until the list is empty. A short head piece that has a follower is joined to it. A short
        // piece left alone hits continue, i becomes 1 and the loop ends, so that last piece is
        // left out of the result. A lone piece from the early return above is never
        // length-checked.
        for (int i = 0; i < commandList.size(); i++) {
            String cmd = commandList.get(i);
            int responseLength = -1;
            if (cmd.length() >= 6) {
                String lengthHexStr = cmd.substring(4, 6);
                responseLength = 2 * (Integer.valueOf(lengthHexStr, 16));
            }

            // Example: "aa160100" has length byte 01, so it needs 6 + 2 = 8 characters and is
            // kept. "aa1602" is short, because it would need 10 characters.
            if (responseLength >= 0 && cmd.length() == 6 + responseLength) {
                processedCommandList.add(cmd);
                commandList.remove(cmd);
            } else {
                if (commandList.size() > 1) {
                    String nextCmd = commandList.get(i + 1);
                    // The joined frame is added without a second length check.
                    processedCommandList.add(cmd + nextCmd);
                    commandList.remove(cmd);
                    commandList.remove(nextCmd);
                } else {
                    continue;
                }
            }
            i--;
        }
        return processedCommandList;
    }

    /**
     * Handles frames in order. A frame that is too short for a substring or holds a bad number is
     * logged and skipped, so the frames after it still run. Other exceptions, such as
     * NullPointerException, are not caught and stop the loop.
     */
    private void computeResponse(HKDeviceModel deviceModel, List<String> responseCommands) {
        if (responseCommands.isEmpty())
            return;

        for (String responseCommand : responseCommands) {
            try {
                processEachResponseCommand(deviceModel, responseCommand);
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                Logger.d("CommandParser computeResponse() malformed responseCommand: " + responseCommand);
            }
        }
    }

    /**
     * Characters 0 to 4 pick the case, characters 4 to 6 are the length byte, and the payload
     * starts at character 6. Several cases act on the main device model from HKDeviceManager
     * rather than on deviceModel.
     */
    private void processEachResponseCommand(HKDeviceModel deviceModel, String responseCommand) {
        Logger.d("CommandParser processEachResponseCommand() responseCommand: " + responseCommand);
        String cmdHeader = responseCommand.substring(0, 4);
        String payloadLengthHexStr = responseCommand.substring(4, 6);  // refers to payload length byte i.e after this byte payload is there
        // The time is stamped before the switch, so frames with an unknown header also update the
        // last-seen time.
        deviceModel.setLastSeenTime(System.currentTimeMillis());
        switch (cmdHeader) {
            // Device-info frame: one index byte, then tokens that each begin with their own header
            // byte, running from the name ("c1") to the MAC token ("48") at the very end. The
            // tokens are peeled off from the end in reverse order, so the calls below must keep
            // this order.
            case "aa12": {
                String unprocessedPayload;
                String[] result;
                // index byte of remote speaker in accessory
                String deviceIndexStr = responseCommand.substring(6, 8);
                Logger.d("CommandParser processEachResponseCommand() deviceIndex: " + deviceIndexStr);
                int deviceIndex = Integer.valueOf(deviceIndexStr, 16);

                unprocessedPayload = responseCommand.substring(8);
                Logger.d("CommandParser processEachResponseCommand() unprocessedPayload: " + unprocessedPayload);

                // Lengths count hex characters and include the two-character header: 14 is the
                // header plus six bytes, 6 is the header plus two bytes, and 4 is the header plus
                // one byte.
                int macLength = 14;
                String macHeader = "48";
                // When a token is missing, its result is null and the remainder is unchanged or
                // loses only a bare header. The next call therefore still looks at the end of what
                // is left.
                result = retDevInfoTokenIds(macLength, macHeader, unprocessedPayload);
                String mac = result[0];
                unprocessedPayload = result[1];
                Logger.d("CommandParser processEachResponseCommand() mac: " + mac);

                int audioSourceLength = 4;
                String audioSourceHeader = "47";
                result = retDevInfoTokenIds(audioSourceLength, audioSourceHeader, unprocessedPayload);
                String audioSource = result[0];
                unprocessedPayload = result[1];
                Logger.d("CommandParser processEachResponseCommand() audioSource: " + audioSource);


                int activeChannelLength = 4;
                String activeChannelHeader = "46";
                result = retDevInfoTokenIds(activeChannelLength, activeChannelHeader, unprocessedPayload);
                String activeChannel = result[0];
                unprocessedPayload = result[1];
                Logger.d("CommandParser processEachResponseCommand() activeChannel: " + activeChannel);

                int linkedDeviceCountLength = 4;
                String linkedDeviceCountHeader = "45";
                result = retDevInfoTokenIds(linkedDeviceCountLength, linkedDeviceCountHeader, unprocessedPayload);
                String linkedDeviceCount = result[0];
                unprocessedPayload = result[1];
                Logger.d("CommandParser processEachResponseCommand() linkedDeviceCount: " + linkedDeviceCount);


                int batteryStatusLength = 4;
                String batteryStatusHeader = "44";
                result = retDevInfoTokenIds(batteryStatusLength, batteryStatusHeader, unprocessedPayload);
                String batteryStatus = result[0];
                unprocessedPayload = result[1];
                Logger.d("CommandParser processEachResponseCommand() batteryStatus: " + batteryStatus);

                int midLength = 4;
                String midHeader = "43";
                result = retDevInfoTokenIds(midLength, midHeader, unprocessedPayload);
                String mid = result[0];
                unprocessedPayload = result[1];
                Logger.d("CommandParser processEachResponseCommand() mid: " + mid);

                int pidLength = 6;
                String pidHeader = "42";
                result = retDevInfoTokenIds(pidLength, pidHeader, unprocessedPayload);
                String pid = result[0];
                unprocessedPayload = result[1];
                Logger.d("CommandParser processEachResponseCommand() pid: " + pid);

                // The name takes whatever is left. Example: a remainder of "c1024869" is taken
                // whole because it starts with "c1"; a remainder that does not start with "c1",
                // including an empty one, gives a null name.
                int deviceNameLength = unprocessedPayload.length();
                String deviceNameHeader = "c1";
                result = retDevInfoTokenIds(deviceNameLength, deviceNameHeader, unprocessedPayload);
                String deviceName = result[0];

                setAndParseData(deviceModel, deviceName, mid, batteryStatus, audioSource, activeChannel, deviceIndex, pid);
                Logger.d("CommandParser processEachResponseCommand() deviceName: " + deviceName);
                break;
            }
            // Acknowledgement frame: characters 6 to 8 are the command byte being acknowledged and
            // characters 8 to 10 are the acknowledgement byte. Both go to the main device's
            // current operation; with no main device the frame is dropped.
            case "aa00": {
                String commandByte = responseCommand.substring(6, 8);
                String ackByte = responseCommand.substring(8, 10);
                HKDeviceModel deviceEngineModel = HKDeviceManager.getInstance().getMainDeviceEngineModel();
                if (deviceEngineModel != null) {
                    deviceEngineModel.getCurrentOperation().receivedACK(commandByte, ackByte);
                }
                break;
            }
            // Firmware-upgrade reply: the status is passed on, asking for the next packet, only
            // while the main device's current operation is a FirmwareUpgradeOperation.
            case "aa45": {
                counter = counter + 1;
                FirmwareUpgradeOperation firmwareUpgradeOperation = null;
                if (HKDeviceManager.getInstance().getMainDeviceEngineModel().getCurrentOperation() instanceof FirmwareUpgradeOperation) {
                    firmwareUpgradeOperation = ((FirmwareUpgradeOperation) HKDeviceManager.getInstance().getMainDeviceEngineModel().getCurrentOperation());
                }
                // statusByte is parsed as hex. For "aa450100", responseCmd is "0100", which is
                // not longer than 4, so characters 2-4 ("00") give 0.
                String responseCmd = responseCommand.replaceAll("aa45", "");
                // Example for a longer frame: "aa45020105" leaves "020105", which is longer than
                // 4, so characters 4 to 6 give status 5.
                int statusByte = Integer.valueOf((responseCmd.length() > 4) ? responseCmd.substring(4, 6) : responseCmd.substring(2, 4), 16);
                if (firmwareUpgradeOperation != null) {
                    firmwareUpgradeOperation.sendDfuDataNextPacket(true, statusByte);
                    Logger.d("CommandParser OTA sending downloading packet : " + responseCmd);
                }

                break;
            }
            // Firmware version frame: four payload bytes are read as major, minor, patch and
            // build. Example with length byte 04: "aa420401020a05" leaves "0401020a05", and
            // characters 2 to 10 are "01020a05", so the version is "1.2.10" and build is 5.
            case "aa42": {
                String deviceVersion = responseCommand.replaceAll("aa42", "").substring(2, ((Integer.valueOf(payloadLengthHexStr) + 1) * 2));
                String major = deviceVersion.substring(0, 2);
                String minor = deviceVersion.substring(2, 4);
                String patch = deviceVersion.substring(4, 6);
                Integer build = Integer.valueOf(deviceVersion.substring(6, 8), 16);
                //only major, minor and patch number should be there
                String version = Integer.valueOf(major, 16) + "." + Integer.valueOf(minor, 16) + "." + Integer.valueOf(patch, 16);
                // The version is stored and FIRMWARE_VERSION_RECEIVED is reported only when a main
                // device exists.
                HKDeviceModel deviceModelObj = HKDeviceManager.getInstance().getMainDeviceEngineModel();
                if (deviceModelObj != null) {
                    Logger.d("CommandParser COMMAND PARSER FIRMWARE_VERSION_RECEIVED DEVICE NOT NULL");
                    deviceModelObj.setmFirmwareVersion(version);
                    DeviceDiscoveryManager.getInstance().setResult(ResultCode.FIRMWARE_VERSION_RECEIVED);
                }
                Logger.d("CommandParser processEachResponseCommand() deviceVersion: " + deviceVersion + " device version - " + version);

                break;
            }

            // Button status frame: the byte at characters 6 to 8 goes to SetMFBStatusOperation,
            // then RET_MFB_UPDATE is reported.
            case "aa34": {
                String mfbStatus = responseCommand.substring(6, 8);
                SetMFBStatusOperation.updateMBFStatus(mfbStatus);
                DeviceDiscoveryManager.getInstance().setResult(ResultCode.RET_MFB_UPDATE);
                break;
            }
            case "aa22": {
                // The index is taken from the length-byte position (characters 4-6). It is parsed
                // as hex and turned back into a decimal string, so "01" becomes "1".
                String speakerIndexStr = responseCommand.substring(4, 6);
                int speakerIndexInt = Integer.valueOf(speakerIndexStr, 16);

                HKDeviceManager.getInstance().removeSpeaker(String.valueOf(speakerIndexInt));
                DeviceDiscoveryManager.getInstance().setResult(ResultCode.LINK_SYSTEM_CHANGED);

                break;
            }
            case "aa16": {
                Logger.d("CommandParser Recieved Role Info!");
                String roleHex = responseCommand.substring(6, 8);
                setRoleInfo(deviceModel, roleHex);
                // The role is stored before scanning changes. Role byte "00" clears
                // IS_CONNECT_BUTTON_ON and stops LE scanning; any other value sets it and starts
                // scanning.
                if (roleHex.equalsIgnoreCase("00")) {
                    HKDeviceManager.IS_CONNECT_BUTTON_ON = false;
                    DeviceDiscoveryManager.getInstance().stopLeScanDiscovery();
                } else {
                    HKDeviceManager.IS_CONNECT_BUTTON_ON = true;
                    DeviceDiscoveryManager.getInstance().startLeScanDiscovery();
                }
                break;
            }

            // Other headers are ignored apart from the last-seen stamp above.
            default:
                break;
        }
    }

    /**
     * Converts the raw tokens of an "aa12" frame and writes the present ones to one model. Each
     * token still carries its header, or is null if it was absent. An absent token leaves that
     * field of the model untouched.
     */
    private void setAndParseData(HKDeviceModel deviceModel, String deviceName, String mid, String batteryStatus, String audioSource, String activeChannel, int deviceIndex, String pid) {

        // These defaults only stand for absent tokens and are never written, since every setter
        // below is guarded by its own token's null check.
        String finalDeviceName = null, finalMid = null, finalPid = null;
        int finalBatteryStatus = 0, finalAudioSource = 0;
        String finalActiveChannel = "NONE_CHANNEL";
        HKDeviceModel audioSourceModel = null;
        if (deviceName != null) {
            finalDeviceName = parseHexStringToString(deviceName, "c1");
        }
        if (mid != null) {
            finalMid = mid.substring(2); // drop the two-character header
        }

        if (pid != null) {
            finalPid = pid.substring(2); // drop the two-character header
        }
        if (batteryStatus != null) {
            finalBatteryStatus = parseHexStringToInt(batteryStatus, "44");
        }
        if (audioSource != null) {
            finalAudioSource = parseHexStringToInt(audioSource, "47");
        }

        if (activeChannel != null) {
            finalActiveChannel = parseActiveChannel(activeChannel);
        }

        // Choosing the target model: with BLE_SUPPORT_ONLY it is the model the frame came from,
        // otherwise only index 0 is handled, as the main device model. Any other index leaves
        // audioSourceModel null, so nothing is written and SUCCESS is not reported.
        if (Constant.BLE_SUPPORT_ONLY) {
            audioSourceModel = deviceModel;
            audioSourceModel.setDeviceIndex(deviceIndex);
        } else if (deviceIndex == 0) {
            audioSourceModel = HKDeviceManager.getInstance().getMainDeviceEngineModel();
            audioSourceModel.setDeviceIndex(deviceIndex);
        }

        if (audioSourceModel != null) {

            // The name is not overwritten while the main device is waiting for a reboot.
            if (HKDeviceManager.getInstance().getMainDeviceEngineModel() != null && deviceName != null
                    && !HKDeviceManager.getInstance().getMainDeviceEngineModel().isWaitingForReboot()) {
                audioSourceModel.setDeviceName(finalDeviceName);
            }

            if (mid != null) {
                audioSourceModel.setModelId(finalMid);
            }

            // Values of 128 and up have 128 taken off to give the percent, and charging is set
            // only above 128. Example: token "44d0" gives 208, so the percent is 80 and, as 208 >
            // 128, charging is on and BATTERY_STATUS_PLUGGED is reported. Exactly 128 gives 0
            // percent with charging off.
            if (batteryStatus != null) {
                audioSourceModel.setBatteryInfoFound(true);
                audioSourceModel.setBatteryPercent((finalBatteryStatus >= 128) ? finalBatteryStatus - 128 : finalBatteryStatus);

                // Only a master speaker becomes the main device model and gets a charging state
                // and battery result.
                if (audioSourceModel.isMasterSpeaker()) {
                    HKDeviceManager.getInstance().setMainDeviceEngineModel(audioSourceModel);
                    if (finalBatteryStatus > 128) {
                        audioSourceModel.setChargingState(true);
                        DeviceDiscoveryManager.getInstance().setResult(ResultCode.BATTERY_STATUS_PLUGGED);
                    } else {
                        audioSourceModel.setChargingState(false);
                        DeviceDiscoveryManager.getInstance().setResult(ResultCode.BATTERY_STATUS_UNPLUGGED);
                    }
                }
            }

            if (audioSource != null) {
                audioSourceModel.setAudioSource(finalAudioSource);
            }

            if (activeChannel != null) {
                audioSourceModel.setLeftRightNoneChannel(finalActiveChannel);
            }

            // Stereo mode depends on the frame's deviceModel, not on audioSourceModel. From a
            // non-master, a product id equal to the main device's turns stereo on, and a different
            // id at index 1 turns it off; any other case leaves it as it is.
            if (pid != null) {
                audioSourceModel.setProductId(finalPid);
                if (!deviceModel.isMasterSpeaker() && audioSourceModel.getProductId().equals(HKDeviceManager.getInstance().getMainDeviceEngineModel().getProductId())) {
                    HKDeviceManager.getInstance().enableStereoMode(true);
                } else if (!deviceModel.isMasterSpeaker() && deviceIndex == 1 && !audioSourceModel.getProductId().equals(HKDeviceManager.getInstance().getMainDeviceEngineModel().getProductId())) {
                    HKDeviceManager.getInstance().enableStereoMode(false);
                }
            }

            DeviceDiscoveryManager.getInstance().setResult(ResultCode.SUCCESS);
        }
    }

    /**
     * Reads the value after the two-character header as a decimal number: "4601" gives
     * LEFT_CHANNEL, "4602" gives RIGHT_CHANNEL, and any other number gives NONE_CHANNEL. A value
     * such as "0a" makes Byte.valueOf throw NumberFormatException.
     */
    private String parseActiveChannel(String activeChannel) {
        String activeChannelDesc = "NONE_CHANNEL";
        byte channelId = Byte.valueOf(activeChannel.substring(2));
        switch (channelId) {
            case 1: {
                activeChannelDesc = "LEFT_CHANNEL";
                break;
            }

            case 2: {
                activeChannelDesc = "RIGHT_CHANNEL";
                break;
            }
        }
        return activeChannelDesc;
    }

    /**
     * Returns null for null or empty input. Otherwise it removes the prefix, drops two more
     * characters, and decodes the remaining hex pairs into bytes read as text in the platform
     * default charset. Example: "c1024869" becomes "024869", then "4869", then "Hi". An odd number
     * of remaining characters makes the loop throw an IndexOutOfBoundsException.
     */
    private String parseHexStringToString(String hexString, String messagePrefix) {
        String result = null;
        if (hexString != null && !hexString.isEmpty()) {

            int index = hexString.indexOf(messagePrefix);
            if (index != -1)
                hexString = hexString.replace("" + messagePrefix, "");

            hexString = hexString.substring(2, hexString.length());
            int len = hexString.length();
            byte[] data = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(hexString.charAt(i + 1), 16));
            }
            result = new String(data);
        }
        return result;
    }


    /**
     * Removes the leading prefix, then joins the decimal value of each byte as text. Example:
     * "44d0" gives "208", which is 208. An empty remainder makes parseInt throw
     * NumberFormatException.
     */
    private int parseHexStringToInt(String hexString, String messagePrefix) {
        int result = 0;
        if (hexString != null && !hexString.isEmpty()) {
            hexString = hexString.substring(messagePrefix.length());
            StringBuilder parsedString = new StringBuilder();
            int i = 0;
            while (i < hexString.length()) {
                // The loop assumes an even number of characters after the prefix; an odd number
                // makes substring throw.
                String hexValue = hexString.substring(i, i + 2);
                int intValue = Integer.parseInt(hexValue, 16);
                parsedString.append(intValue);

                i += 2;
            }
            result = (Integer.parseInt(parsedString.toString()));
        }
        return result;
    }

    /**
     * Peels one token off the end of hexString and returns {token or null, remainder}. If the last
     * substringLength characters start with keyToGet, they are the token and are cut off.
     * Otherwise, if the text ends with the key alone, only the key is cut off and the token is
     * null; in any other case the text is returned unchanged. Example: "c14142" with key "42" and
     * length 6 gives {null, "c141"}.
     */
    private String[] retDevInfoTokenIds(int substringLength, String keyToGet, String hexString) {

        String result[] = new String[2];
        int lengthOfSubtring = substringLength;
        int lengthHexStr = hexString.length();
        String extractedSubstring = null;

        if (lengthHexStr >= lengthOfSubtring) { // the payload must be at least as long as the token
            extractedSubstring = hexString.substring(lengthHexStr - lengthOfSubtring, lengthHexStr);
            if (extractedSubstring.startsWith(keyToGet)) {
                // incoming string is correct
                hexString = hexString.substring(0, (lengthHexStr - lengthOfSubtring)); //remove extractedSubstring from the end

            } else {
                // we will assume that this case can only occur if this substring occurs as last byte/s
                if (hexString.endsWith(keyToGet)) {
                    extractedSubstring = null;
                    lengthHexStr = hexString.length();
                    hexString = hexString.substring(0, (lengthHexStr - keyToGet.length()));
                } else {
                    extractedSubstring = null;
                }
            }
        } else {
            extractedSubstring = null;
        }
        result[0] = extractedSubstring;
        result[1] = hexString; // last used hexString with extractedSubstring removed from its end
        return result;
    }

    public void processSpeakerResponse(HKDeviceModel deviceModel, byte[] respBytes) {
        // The hex text returned here is not needed; only the side effect on commandList matters
        // for the next call.
        encodeHexStr(respBytes);
        computeResponse(deviceModel, commandList);
    }

    /**
     * Stores the role mapped from the hex byte, then prunes the speaker list. A master speaker in
     * role NORMAL keeps only the main speaker, and a non-master BROADCASTER is removed by its MAC
     * key when the list holds exactly two devices.
     */
    public void setRoleInfo(HKDeviceModel deviceModel, String roleHex) {
        //Updating role to deviceModel
        Logger.d("CommandParser setRoleInfo() Role obtained: " + Role.getRole(roleHex) + " for " + deviceModel.getDeviceName());
        deviceModel.setRole(Role.getRole(roleHex));
        if (deviceModel.isMasterSpeaker() && deviceModel.getRole().equals(Role.NORMAL)) {
            HKDeviceManager.getInstance().removeAllSpeakersExceptMainSpeaker();
        }

        if (!deviceModel.isMasterSpeaker() && HKDeviceManager.getInstance().getDeviceListSize() == 2 && deviceModel.getRole().equals(Role.BROADCASTER)) {
            // Broadcaster should be removed if there are only two remote speakers
            HKDeviceManager.getInstance().removeBLEConnectedSpeaker(deviceModel.getMacKey());
        }
    }
}
