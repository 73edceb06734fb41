/*
 * Reads and writes the system's accelerometer rotation setting.
 */
package com.sysatix.hremote.system;

import android.content.Context;
import android.provider.Settings;

/**
 * The system's auto-rotate switch: 1 on, 0 off.
 */
public class RotationHelper {

    public static int getRotationStatus(Context context) {
        // Defaults to 0 when the setting is absent, so the switch reads as off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    public static void setRotationStatus(Context context, int status) {
        try {
            // The status is written as given, with no range check.
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, status);
        } catch (SecurityException e) {
            // Android refuses it without the WRITE_SETTINGS grant
            e.printStackTrace();
        }
    }
}
