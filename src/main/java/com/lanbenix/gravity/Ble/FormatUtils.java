package com.lanbenix.gravity.Ble;

public class FormatUtils {
    /** The Bluetooth base UUID after the 16-bit part. */
    private static final String BASE_UUID_SUFFIX = "-0000-1000-8000-00805f9b34fb";

    /**
     * Expands a 16-bit UUID into the Bluetooth base UUID: "FFE0" gives
     * "0000ffe0-0000-1000-8000-00805f9b34fb".
     */
    public static String convert16to128UUID(String uuid16) {
        return "0000" + uuid16.toLowerCase() + BASE_UUID_SUFFIX;
    }

    /**
     * Two uppercase hex digits per byte, no separators: {0x0A, (byte) 0xFF} gives "0AFF". Null or
     * empty gives "".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder builder = new StringBuilder();
        if (src != null) {
            for (byte b : src) {
                builder.append(String.format("%02X", b));
            }
        }
        return builder.toString();
    }
}
