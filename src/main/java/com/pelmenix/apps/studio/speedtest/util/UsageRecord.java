/*
 * Plain public-field holder pairing an app's uid, name and package with its byte totals.
 */
package com.pelmenix.apps.studio.speedtest.util;

public class UsageRecord {
    public String appName;
    public String packageName;
    public long rxBytes;
    public int uid;
    public long txBytes;
}
