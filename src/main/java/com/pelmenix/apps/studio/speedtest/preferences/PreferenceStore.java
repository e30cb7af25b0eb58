/*
 * Maps the app's private "speedTestPro" SharedPreferences file to typed getters and setters for
 * display and notification switches, a refresh interval, a tap action, a threshold, a rate count
 * and a stored date string. Each getter passes its own default, returned while the key has never
 * been written. Each setter writes one key and commits at once. Getters and setters need an
 * instance built with a non-null context, since only then are prefs and editor assigned.
 */
package com.pelmenix.apps.studio.speedtest.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

  /**
   * A single editor is created in the constructor and reused by every setter, so each put is
   * followed by its own commit.
   */
  SharedPreferences.Editor editor;
  SharedPreferences prefs;

  public PreferenceStore(Context context)
  {
    if (context != null)
    {
      prefs = context.getSharedPreferences("speedTestPro", Context.MODE_PRIVATE);
      this.editor = this.prefs.edit();
    }
  }


  public boolean isNotificationSpeed() {
    return this.prefs.getBoolean("notificationSpeed", true);
  }
  public boolean isShowAppName() {
    return this.prefs.getBoolean("showappname", true);
  }

  /**
   * The key spelling must stay identical to the one in setAutoConnectedBroadcast; changing it in
   * one place alone would make stored values unreadable.
   */
  public boolean isAutoConnectedBroadcast() {
    return this.prefs.getBoolean("autoConnectedBoradCast", true);
  }

  public boolean isShowBitsOrBytes() {
    return this.prefs.getBoolean("showbitsorbytes", true);
  }

  public boolean isShowCells() {
    return this.prefs.getBoolean("showcells", false);
  }

  public boolean isShowIpAddress() {
    return this.prefs.getBoolean("showipaddress", false);
  }



  public boolean isShowOnAirplaneMode() {
    return this.prefs.getBoolean("showonairplanemode", true);
  }

  public boolean isShowSignalStrengthEnabled() {
    return this.prefs.getBoolean("showsignalstrength", false);
  }

  public boolean isShowSsidSubtype() {
    return this.prefs.getBoolean("showssidsubtype", true);
  }

  public boolean isShowWifiLinkSpeedEnabled() {
    return this.prefs.getBoolean("showwifilinkspeed", true);
  }

  public void setAutoConnectedBroadcast(boolean val) {
    this.editor.putBoolean("autoConnectedBoradCast", val);
    // commit() writes synchronously and returns only after the value is saved, so a read right
    // after a set sees the new value.
    this.editor.commit();
  }
  public void setRateCount(int rateCount) {
    this.editor.putInt("rateCount", rateCount);
    this.editor.commit();
  }

  public void setDate(String date) {
    this.editor.putString("date", date);
    this.editor.commit();
  }

  public void setShowAppName(boolean val) {
    this.editor.putBoolean("showappname", val);
    this.editor.commit();
  }

  public void setShowIpAddress(boolean val) {
    this.editor.putBoolean("showipaddress", val);
    this.editor.commit();
  }


  public void setShowSignalStrength(boolean val) {
    this.editor.putBoolean("showsignalstrength", val);
    this.editor.commit();
  }

  public void setShowWifiLinkSpeed(boolean val) {
    this.editor.putBoolean("showwifilinkspeed",val);
    this.editor.commit();
  }
  public void setNotificationSpeed(boolean val) {
    this.editor.putBoolean("notificationSpeed", val);
    this.editor.commit();
  }
 
  /**
   * These int defaults (2, 1, 3 and 1 for rateCount) are what callers get until something is
   * stored under the key.
   */
  public int getRefreshInterval() {
    return this.prefs.getInt("refresh", 2);
  }

  public int getOnTapAction() {
    return this.prefs.getInt("ontap", 1);
  }

  public int getThreshold() {
    return this.prefs.getInt("threshold", 3);
  }
  public int getRateCount() {
    return this.prefs.getInt("rateCount", 1);
  }

  /**
   * Returns null until setDate is first called; ConnectivityReceiver uses that null to tell the
   * very first check from a stored day.
   */
  public String getDate() {
    return this.prefs.getString("date", null);
  }

}
