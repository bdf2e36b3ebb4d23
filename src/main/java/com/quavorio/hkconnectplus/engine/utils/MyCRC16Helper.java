package com.quavorio.hkconnectplus.engine.utils;

public class MyCRC16Helper {

    /**
     * 计算单个数据字节的CRC16的校验值
     *
     * @param crc 校验值
     * @param b   要校验的数据
     */
    public static int crc16Byte(int crc, byte b) {
        // Uses the low byte as the table index and shifts right. The byte's sign extension is
        // masked off, but crc >> 8 is arithmetic, so crc should stay non-negative.
        return (int) MyCRC16.crc16Table[(crc ^ b) & 0xFF] ^ (crc >> 8);
    }
}
