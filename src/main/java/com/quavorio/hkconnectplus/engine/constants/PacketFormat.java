package com.quavorio.hkconnectplus.engine.constants;

/**
 * Command frames sent to the speaker: 0xAA, the command id, the payload length, then the payload.
 * The replies that CommandParser reads are 0xAA00 (ACK), 0xAA12 (device info), 0xAA16 (role),
 * 0xAA22 (speaker removed), 0xAA34 (MFB status), 0xAA42 (firmware version) and 0xAA45 (DFU status).
 */
public class PacketFormat {

    /** A whole frame, sent as it stands by ScanDevicesOperation. */
    public static final byte[] REQ_DEV_INFO = {(byte) 0xAA, 0x11, 0x01, 0x00};
    public static final byte[] SET_DEV_INFO = {(byte) 0xAA, 0x15};
    public static final byte[] ROLE_CHECK = {(byte) 0xAA, 0x17};
    public static final byte[] IDENT_DEV = {(byte) 0xAA, 0x1A};
    public static final byte[] SET_MFB_STATUS = {(byte) 0xAA, 0x32};
    public static final byte[] REQ_MFB_STATUS = {(byte) 0xAA, 0x33};
    public static final byte[] DISCONNECT_DEVICE = {(byte) 0xAA, 0x35};
    public static final byte[] REQ_VER = {(byte) 0xAA, 0x41};
    /** Header and length of the DFU start frame, followed by the CRC and the image length. */
    public static final byte[] REQ_DFU_START = {(byte) 0xAA, 0x43, 0x08};
    public static final byte[] NOTIFY_DFU_CANCEL = {(byte) 0xAA, 0x46};

    public static byte[] mPayload;
    private static byte[] command;

    /**
     * Builds the frame that getCommand returns next from the command's first two bytes.
     */
    public static void computeCommandWithPayload(byte[] commandId, byte[] payload) {
        command = new byte[3 + payload.length];
        command[0] = commandId[0];
        command[1] = commandId[1];
        command[2] = (byte) payload.length;
        System.arraycopy(payload, 0, command, 3, payload.length);
    }

    public static void computeCommandWithoutPayload(byte[] commandId) {
        computeCommandWithPayload(commandId, new byte[0]);
    }

    public static byte[] getCommand() {
        return command;
    }
}
