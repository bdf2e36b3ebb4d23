/*
 * STAND-IN: a Bluetooth speaker, which can't be had here. It lives inside Robolectric (the app's
 * host here) and answers the app's GATT protocol from its own state, as the app's CommandParser
 * and operations read it. Not part of the app; see README.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandInSpeaker {

    public static final int COMPANY_ID = 3787;
    public static final int ROLE_NORMAL = 0;
    public static final int ROLE_BROADCASTER = 1;
    public static final int ROLE_RECEIVER = 2;

    public final String address;
    public String name;
    /** Product id as the data file lists it, e.g. "2015". */
    public String productId = "2015";
    public int modelId = 1;
    public int role = ROLE_NORMAL;
    public int index = 0;
    public int batteryPercent = 80;
    public boolean charging = false;
    /** 0 none, 1 left, 2 right. */
    public int channel = 0;
    /** 1 and 3 mean music playing. */
    public int audioSource = 1;
    /** 0 play/pause, 1 voice assistant. */
    public int mfbStatus = 0;
    public int[] firmwareVersion = {1, 0, 0, 1};
    /** Set false to make the speaker ignore every command, as a speaker out of reach does. */
    public boolean answering = true;
    /** Set non-zero to make the speaker refuse SET_DEV_INFO with this ACK status, changing nothing. */
    public int setDevInfoStatus = 0;
    /** How many times the speaker blinked for an identify command. */
    public int identified = 0;
    /** Set to make the speaker report an error for the next DFU packet. */
    public boolean failNextDfuPacket = false;
    /** Set once a new image is installed: the speaker restarts a second after its answer. */
    public boolean restartDue = false;

    private final ByteArrayOutputStream dfuImage = new ByteArrayOutputStream();
    private long dfuCrc;
    private int dfuLength = -1;
    /** The firmware images the speaker installed, newest last. */
    public final List<byte[]> installedImages = new ArrayList<>();

    public StandInSpeaker(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /** Manufacturer data for company 3787: pid low byte, pid high byte, model id, role byte. */
    public byte[] advertisement() {
        int pid = Integer.parseInt(productId, 16);
        byte[] manufacturer = {(byte) (pid & 0xFF), (byte) (pid >> 8), (byte) modelId, (byte) role};
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(2);
        record.write(0x01);
        record.write(0x06);
        record.write(manufacturer.length + 3);
        record.write(0xFF);
        record.write(COMPANY_ID & 0xFF);
        record.write(COMPANY_ID >> 8);
        record.write(manufacturer, 0, manufacturer.length);
        record.write(nameBytes.length + 1);
        record.write(0x09);
        record.write(nameBytes, 0, nameBytes.length);
        return record.toByteArray();
    }

    /** The frames the speaker sends back for one command frame written by the app. */
    public synchronized List<byte[]> answer(byte[] command) {
        List<byte[]> replies = new ArrayList<>();
        if (!answering || command.length < 3 || (command[0] & 0xFF) != 0xAA) {
            return replies;
        }
        int id = command[1] & 0xFF;
        byte[] payload = Arrays.copyOfRange(command, 3, Math.min(command.length, 3 + (command[2] & 0xFF)));
        switch (id) {
            case 0x11: // device info
                replies.add(deviceInfo());
                break;
            case 0x15: // set device info: a name (tag c1) or a channel (tag 46)
                if (setDevInfoStatus != 0) {
                    replies.add(ack(id, setDevInfoStatus));
                    break;
                }
                if (payload.length >= 3 && (payload[1] & 0xFF) == 0xC1) {
                    name = new String(payload, 3, payload[2] & 0xFF, StandardCharsets.UTF_8);
                } else if (payload.length >= 3 && payload[1] == 0x46) {
                    channel = payload[2];
                }
                replies.add(ack(id, 0));
                break;
            case 0x17: // role check
                replies.add(frame(0x16, (byte) role));
                break;
            case 0x1A: // identify: the speaker blinks
                identified++;
                replies.add(ack(id, 0));
                break;
            case 0x32: // set multi-function button
                mfbStatus = payload.length > 0 ? payload[0] : 0;
                replies.add(ack(id, 0));
                break;
            case 0x33: // multi-function button status
                replies.add(frame(0x34, (byte) mfbStatus));
                break;
            case 0x41: // firmware version
                replies.add(frame(0x42, (byte) firmwareVersion[0], (byte) firmwareVersion[1],
                        (byte) firmwareVersion[2], (byte) firmwareVersion[3]));
                break;
            case 0x43: // DFU start: CRC (word-swapped) and image length
                dfuImage.reset();
                int crc = ((payload[2] & 0xFF) << 24) | ((payload[3] & 0xFF) << 16) | ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF);
                dfuCrc = crc & 0xFFFFFFFFL;
                dfuLength = ((payload[4] & 0xFF) << 24) | ((payload[5] & 0xFF) << 16) | ((payload[6] & 0xFF) << 8) | (payload[7] & 0xFF);
                replies.add(frame(0x45, (byte) 1));
                break;
            case 0x44: // DFU data
                replies.add(frame(0x45, (byte) receiveDfuData(payload)));
                break;
            case 0x46: // DFU cancelled
                dfuImage.reset();
                dfuLength = -1;
                break;
            default:
                break;
        }
        return replies;
    }

    /** 2 for more, 3 when the whole image arrived and checks out, 0 on an error. */
    private int receiveDfuData(byte[] data) {
        if (dfuLength < 0 || failNextDfuPacket) {
            failNextDfuPacket = false;
            dfuLength = -1;
            return 0;
        }
        dfuImage.write(data, 0, data.length);
        if (dfuImage.size() < dfuLength) {
            return 2;
        }
        byte[] image = dfuImage.toByteArray();
        int announced = dfuLength;
        dfuLength = -1;
        if (image.length != announced || com.quavorio.hkconnectplus.engine.utils.DfuCRC.fileCrc(image) != dfuCrc) {
            return 0;
        }
        installedImages.add(image);
        firmwareVersion = versionOf(image);
        restartDue = true;
        return 3;
    }

    /** A firmware image names its version in its first line, as "VERSION 1.2.3". */
    static int[] versionOf(byte[] image) {
        String head = new String(image, 0, Math.min(image.length, 64), StandardCharsets.US_ASCII);
        String[] parts = head.split("\\s+")[1].split("\\.");
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), 1};
    }

    /** Device info: index, c1 name, 42 pid, 43 mid, 44 battery, 45 links, 46 channel, 47 source, 48 mac. */
    public byte[] deviceInfo() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        int pid = Integer.parseInt(productId, 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(index);
        out.write(0xC1);
        out.write(nameBytes.length);
        out.write(nameBytes, 0, nameBytes.length);
        out.write(0x42);
        out.write(pid >> 8);
        out.write(pid & 0xFF);
        out.write(0x43);
        out.write(modelId);
        out.write(0x44);
        out.write(batteryPercent + (charging ? 128 : 0));
        out.write(0x45);
        out.write(1);
        out.write(0x46);
        out.write(channel);
        out.write(0x47);
        out.write(audioSource);
        out.write(0x48);
        for (String part : address.split(":")) {
            out.write(Integer.parseInt(part, 16));
        }
        return frame(0x12, out.toByteArray());
    }

    /** Sent when the linked speaker at index leaves the link. */
    public static byte[] speakerRemoved(int index) {
        return new byte[]{(byte) 0xAA, 0x22, (byte) index};
    }

    private static byte[] ack(int commandId, int status) {
        return frame(0x00, (byte) commandId, (byte) status);
    }

    static byte[] frame(int id, byte... payload) {
        byte[] frame = new byte[payload.length + 3];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) id;
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        return frame;
    }
}
