/*
 * Plain JUnit checks of ByteFormatter and UidTraffic; the US locale makes the decimal separator a
 * period.
 */
package com.pelmenix.apps.studio.speedtest.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class UtilTest {

    @Test
    public void formatBytesUsesBinaryUnitsAndFewerDecimalsForLargerAmounts() {
        Locale.setDefault(Locale.US);
        // 5,242,880 = 5 × 2^20, so the units are binary. The decimals drop from two to one to none
        // at 5, 50 and 500 of a unit.
        assertEquals("5.00 MB", ByteFormatter.formatBytes(5242880L));
        assertEquals("50.0 MB", ByteFormatter.formatBytes(50L << 20));
        assertEquals("500 MB", ByteFormatter.formatBytes(500L << 20));
        assertEquals("1.00 GB", ByteFormatter.formatBytes(1073741824L));
        assertEquals("50.0 GB", ByteFormatter.formatBytes(50L << 30));
        assertEquals("500 GB", ByteFormatter.formatBytes(500L << 30));
    }

    @Test
    public void uidTrafficIsZeroWithoutAnEntryInProcUidStat() {
        // Integer.MAX_VALUE serves as a uid with no entry.
        assertEquals(0L, (long) UidTraffic.getTcpRcvBytes(Integer.MAX_VALUE));
        assertEquals(0L, (long) UidTraffic.getTcpSndBytes(Integer.MAX_VALUE));
    }
}
