package com.quavorio.hkconnectplus.engine.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 checksums of downloaded files.
 */
public class MD5 {

    /**
     * The file's MD5 as lower-case hex, or null when it cannot be read.
     */
    public static String md5ForFile(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return HexHelper.bytesToHex(digest.digest()).toLowerCase();
        } catch (Exception e) {
            return null;
        }
    }
}
