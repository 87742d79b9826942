package com.telvozo.pos.util;

public class StringUtils {

    /** Les octets en hexadécimal, deux chiffres chacun. */
    public static String byte2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
