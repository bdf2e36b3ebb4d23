package com.quavorio.hkconnectplus.engine.utils;

import android.util.SparseArray;

/**
 * Hex text and advertisement helpers.
 */
public class HexHelper {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    private static final int TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            hex[i * 2] = HEX_DIGITS[(bytes[i] & 0xF0) >>> 4];
            hex[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(hex);
    }

    /**
     * The manufacturer-specific data of an advertisement, keyed by company id, or null when the
     * record cannot be read.
     */
    public static SparseArray<byte[]> parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        SparseArray<byte[]> manufacturerData = new SparseArray<>();
        int index = 0;
        try {
            while (index < scanRecord.length) {
                int length = scanRecord[index++] & 0xFF;
                if (length == 0) {
                    break;
                }
                int type = scanRecord[index] & 0xFF;
                if (type == TYPE_MANUFACTURER_SPECIFIC_DATA) {
                    int companyId = ((scanRecord[index + 2] & 0xFF) << 8) + (scanRecord[index + 1] & 0xFF);
                    byte[] data = new byte[length - 3];
                    System.arraycopy(scanRecord, index + 3, data, 0, data.length);
                    manufacturerData.put(companyId, data);
                }
                index += length;
            }
        } catch (RuntimeException e) {
            return null;
        }
        return manufacturerData;
    }

    /**
     * The role in the low nibble of the advertised role byte, as hex text for Role.getRole.
     */
    public static String getRole(byte rolePayload) {
        return String.format("%02X", rolePayload & 0x0F);
    }

    /**
     * "1" or "0": bit 4 of the advertised role byte.
     */
    public static String getConnectableState(byte rolePayload) {
        return String.valueOf((rolePayload >> 4) & 0x01);
    }
}
