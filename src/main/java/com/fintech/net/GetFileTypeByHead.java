package com.fintech.net;

/**
 * Tells a file's type from the magic number of its first bytes.
 */
public final class GetFileTypeByHead {

    /** Magic numbers as hex, with the extension each stands for. */
    private static final String[][] TYPES = {
            {"ffd8ff", "jpg"},
            {"89504e47", "png"},
            {"47494638", "gif"},
            {"424d", "bmp"},
            {"25504446", "pdf"},
            {"504b0304", "zip"},
            {"52617221", "rar"},
            {"1f8b", "gz"},
            {"d0cf11e0", "doc"},
            {"49492a00", "tif"},
            {"4d4d002a", "tif"},
            {"494433", "mp3"},
            {"000000186674797", "mp4"},
            {"000000206674797", "mp4"},
            {"0000001c6674797", "mp4"},
    };

    private GetFileTypeByHead() {
    }

    /** Returns the extension without a dot, or "" when the type is unknown. */
    public static String getFileType(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder head = new StringBuilder();
        for (int i = 0; i < Math.min(bytes.length, 10); i++) {
            head.append(String.format("%02x", bytes[i] & 0xff));
        }
        for (String[] type : TYPES) {
            if (head.toString().startsWith(type[0])) {
                return type[1];
            }
        }
        return "";
    }
}
