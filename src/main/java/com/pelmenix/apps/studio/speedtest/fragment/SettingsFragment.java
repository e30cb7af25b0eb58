/*
 * Shows the app's settings screen from an XML preference resource and attaches a change listener
 * to each of its five toggles. Every listener writes the new value through one PreferenceStore
 * created in onCreate. The four display toggles then stop and start NotificationService so the
 * meter's notification picks up the change, while the auto-connect switch only stores its value. A
 * listener can fire only after onCreate has created the store, inflated the XML and attached the
 * listeners, in that order.
 */
package com.pelmenix.apps.studio.speedtest.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.pelmenix.apps.studio.speedtest.preferences.PreferenceStore;
import com.pelmenix.apps.studio.speedtest.service.NotificationService;
import com.pelmenix.apps.studio.speedtest.speedmeter.free.R;

/**
 * Each listener copies the new value into PreferenceStore, because the rest of the app reads the
 * "speedTestPro" file rather than wherever the framework stores these preferences.
 */
public class SettingsFragment extends PreferenceFragment {

    PreferenceStore settings;

    /**
     * Handles the auto-connect switch; SettingsActivityTest expects one tap from its starting
     * state to store false and to start no service.
     */
    private final Preference.OnPreferenceChangeListener autoConnectListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            ((SwitchPreference) preference).setChecked(((Boolean) newValue).booleanValue());
            // There is no service restart here; ConnectivityReceiver applies this flag on the next
            // connectivity broadcast.
            settings.setAutoConnectedBroadcast(((Boolean) newValue).booleanValue());
            // Returning true accepts the change, and the framework stores it as well.
            return true;
        }

    };

    /**
     * Signal strength toggle; it controls the "Signal … dBm" part of the meter's second line.
     */
    private final Preference.OnPreferenceChangeListener signalStrengthListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            ((CheckBoxPreference) preference).setChecked(((Boolean) newValue).booleanValue());
            settings.setShowSignalStrength(((Boolean)newValue).booleanValue());
            // The restart comes after the committed write, so a newly started service sees the new
            // value.
            restartNotificationService();
            return true;
        }

    };

    /**
     * App name toggle; when it is on, the meter's second line begins with the app_name string.
     */
    private final Preference.OnPreferenceChangeListener appNameListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            ((CheckBoxPreference) preference).setChecked(((Boolean) newValue).booleanValue());
            settings.setShowAppName(((Boolean)newValue).booleanValue());
            restartNotificationService();
            return true;
        }

    };
    /**
     * IP toggle. Unlike the signal and app-name listeners, it calls no setChecked; the framework
     * checks the box itself because the listener returns true.
     */
    private final Preference.OnPreferenceChangeListener ipAddressListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            settings.setShowIpAddress(((Boolean)newValue).booleanValue());
            restartNotificationService();
            return true;
        }

    };

    /**
     * Link speed toggle for the "Link … Mbps" part, which the meter reads from the current Wi-Fi
     * connection info.
     */
    private final Preference.OnPreferenceChangeListener wifiLinkSpeedListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            settings.setShowWifiLinkSpeed(((Boolean)newValue).booleanValue());
            restartNotificationService();
            return true;
        }

    };


    /**
     * The fragment must be attached, since getActivity() is used. Stopping first means a fresh
     * instance starts, instead of the running one only getting another start call.
     */
    private void restartNotificationService() {
        // If the meter isn't running, the stop has no effect, and the start below then launches it
        // anew.
        getActivity().stopService(new Intent(getActivity(), NotificationService.class));
        getActivity().startService(new Intent(getActivity(), NotificationService.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // This is created before the listeners are attached, because every listener writes through
        // it.
        settings = new PreferenceStore(getActivity());
        // findPreference below returns null for every key until this has inflated the screen.
        addPreferencesFromResource(R.xml.setting_preferences);

        // These keys must match both the XML keys and the PreferenceStore keys. The cast throws if
        // the XML declares a different preference type.
        CheckBoxPreference appName = (CheckBoxPreference) findPreference("showappname");
        // A key missing from the XML gives null here, and this call then throws
        // NullPointerException.
        appName.setOnPreferenceChangeListener(appNameListener);

        CheckBoxPreference ipAddress = (CheckBoxPreference) findPreference("showipaddress");
        ipAddress.setOnPreferenceChangeListener(ipAddressListener);

        CheckBoxPreference wifiLinkSpeed = (CheckBoxPreference) findPreference("showwifilinkspeed");
        wifiLinkSpeed.setOnPreferenceChangeListener(wifiLinkSpeedListener);

        CheckBoxPreference signalStrength = (CheckBoxPreference) findPreference("showsignalstrength");
        // This key, spelled as it stands, is also the one SettingsActivityTest taps.
        SwitchPreference autoConnected = (SwitchPreference) findPreference("autoConnectedBoradCast");
        signalStrength.setOnPreferenceChangeListener(signalStrengthListener);
        autoConnected.setOnPreferenceChangeListener(autoConnectListener);

    }

}
