package com.quavorio.hkconnectplus.engine.utils;

/**
 * Integer to byte conversions for command frames.
 */
public class BinaryHelper {

    /**
     * The four bytes of value, most significant first.
     */
    public byte[] int2ByteArray(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
