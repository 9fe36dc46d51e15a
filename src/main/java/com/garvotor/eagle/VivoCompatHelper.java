package com.garvotor.eagle;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class VivoCompatHelper {
    private static final String TAG = "VivoCompatHelper";

    /**
     * Log the icon configuration for VIVO/OPPO devices.
     * The icon itself is provided through XML configuration.
     */
    public static void applyIconConfiguration(Context context) {
        // Does nothing on other devices; only a log line is produced.
        if (isVivoDevice() || isOppoDevice()) {
            try {
                // If both checks match, the device is reported as VIVO.
                String deviceType = isVivoDevice() ? "VIVO" : "OPPO";
                Log.i(TAG, "Applied icon configuration for " + deviceType + " device via XML configuration");
            } catch (Exception e) {
                Log.e(TAG, "Error with icon configuration", e);
            }
        }
    }

    /**
     * Log detection of a VIVO device
     */
    public static void initForVivoDevice(Context context) {
        if (isVivoDevice()) {
            try {
                Log.i(TAG, "Detected VIVO device: " + Build.MODEL);
            } catch (Exception e) {
                Log.e(TAG, "Error in VIVO compatibility helper", e);
            }
        }
    }

    /**
     * Check if current device is a VIVO device
     */
    public static boolean isVivoDevice() {
        // Substring, case-insensitive match on brand or manufacturer, so any name containing
        // "vivo" counts; lowercasing uses the default locale.
        return Build.BRAND.toLowerCase().contains("vivo") ||
                Build.MANUFACTURER.toLowerCase().contains("vivo");
    }

    /**
     * Check if current device is an OPPO device
     */
    public static boolean isOppoDevice() {
        return Build.BRAND.toLowerCase().contains("oppo") ||
                Build.MANUFACTURER.toLowerCase().contains("oppo");
    }
}
