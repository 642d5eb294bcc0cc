/*
 * Hex-encodes the MD5 digest of a string's UTF-8 bytes.
 */
package io.galvafen.telnetia.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具
 */
public class Md5Util {

    /**
     * 字符串(UTF-8)的MD5，32位小写十六进制
     */
    public static String getMD5(String text) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff turns the signed byte into 0-255 so %02x prints two digits, e.g. -1 becomes
            // ff; 16 bytes give 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
