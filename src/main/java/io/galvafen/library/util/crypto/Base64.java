package io.galvafen.library.util.crypto;

/**
 * Base64 编码
 */
public class Base64 {

    /**
     * Standard Base64 of the bytes on one line, without line breaks.
     */
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
