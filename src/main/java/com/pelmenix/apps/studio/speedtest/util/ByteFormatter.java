/*
 * Turns a byte count into a short MB or GB string with 1024-based units, dropping decimals as the
 * value grows.
 */
package com.pelmenix.apps.studio.speedtest.util;

public class ByteFormatter {
    public static String formatBytes(long bytes) {
        float mb = bytes / 1024.0f / 1024.0f;
        if (mb < 10.0f) {
            return String.format("%.2f MB", mb);
        }
        if (mb < 100.0f) {
            return String.format("%.1f MB", mb);
        }
        if (mb < 1000.0f) {
            return String.valueOf((int) mb) + " MB";
        }
        // Values from 1000 to 1023 MB switch to GB below 1: 1000 MB gives gb ≈ 0.977, printed
        // "0.98 GB". Example: 5,368,709,120 bytes is 5120 MB, so gb = 5.0 and the result is "5.00
        // GB".
        float gb = mb / 1024.0f;
        if (gb < 10.0f) {
            return String.format("%.2f GB", gb);
        }
        if (gb >= 100.0f) {
            return String.valueOf((int) gb) + " GB";
        }
        return String.format("%.1f GB", gb);
    }
}
