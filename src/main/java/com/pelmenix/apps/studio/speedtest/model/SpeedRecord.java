/*
 * Mutable holder for one network reading: received and sent byte counts, a status code, and
 * carrier, SSID and IP address strings, filled through setters.
 */
package com.pelmenix.apps.studio.speedtest.model;

public class SpeedRecord {
    String carrier;
    String ipAddress;
    long rxBytes;
    String ssid;
    int statusCode;
    long txBytes;

    /**
     * The three strings start as "" rather than null, so a caller reading carrier or SSID before
     * any setter gets an empty string; the numeric fields keep Java's default of 0.
     */
    public SpeedRecord() {
        ssid = "";
        carrier = "";
        ipAddress = "";
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(final int statusCode) {
        this.statusCode = statusCode;
    }

    public long getRxBytes() {
        return rxBytes;
    }

    public void setRxBytes(final long rxBytes) {
        this.rxBytes = rxBytes;
    }

    public long getTxBytes() {
        return txBytes;
    }

    public void setTxBytes(final long txBytes) {
        this.txBytes = txBytes;
    }

    public void setIpAddress(final String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(final String carrier) {
        this.carrier = carrier;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(final String ssid) {
        this.ssid = ssid;
    }
}
