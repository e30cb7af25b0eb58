/*
 * The two lookups differ only in the file read, tcp_rcv or tcp_snd, and each lists the directory
 * and checks for the uid's entry before opening anything.
 */
package com.pelmenix.apps.studio.speedtest.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

// Reads per-uid TCP byte counters from /proc/uid_stat; 0 when unavailable.
public class UidTraffic {
    public static Long getTcpRcvBytes(final int uid) {
        final String[] list = new File("/proc/uid_stat/").list();
        // File.list() returns null when the directory is missing or cannot be read, as on kernels
        // without this interface.
        if (list == null) {
            return 0L;
        }
        if (!Arrays.asList(list).contains(String.valueOf(uid))) {
            return 0L;
        }
        // Try-with-resources closes the reader on every path, including when the read throws.
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(new File("/proc/uid_stat/" + String.valueOf(uid)), "tcp_rcv")))) {
            String line = reader.readLine();
            // An empty file gives a null first line, treated as a count of 0.
            if (line == null) {
                line = "0";
            }
            // Only the first line is parsed; it holds the cumulative count as decimal text.
            return Long.valueOf(line);
        }
        catch (IOException ex) {
            return 0L;
        }
    }

    public static Long getTcpSndBytes(final int uid) {
        final String[] list = new File("/proc/uid_stat/").list();
        if (list == null) {
            return 0L;
        }
        if (!Arrays.asList(list).contains(String.valueOf(uid))) {
            return 0L;
        }
        // Same steps as getTcpRcvBytes, reading the sent-bytes counter instead.
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(new File("/proc/uid_stat/" + String.valueOf(uid)), "tcp_snd")))) {
            String line = reader.readLine();
            if (line == null) {
                line = "0";
            }
            return Long.valueOf(line);
        }
        catch (IOException ex) {
            return 0L;
        }
    }
}
