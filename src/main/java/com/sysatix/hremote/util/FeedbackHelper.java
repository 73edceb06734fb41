package com.sysatix.hremote.util;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import com.sysatix.hremote.data.ContextWrap;

/**
 * Key feedback (a short vibration, when the vibration setting is on) and the phone checks that go
 * with it.
 */
public class FeedbackHelper {

    public static void playFeedback() {
        // The setting is read on each press, so a change applies at once.
        if (ContextWrap.getSettings().vibrator_on) {
            vibrate();
        }
    }

    public static void vibrate() {
        Vibrator vibrator = (Vibrator) ContextWrap.getApplicationContext()
                .getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // A 50 ms pulse, which needs the VIBRATE permission.
            vibrator.vibrate(50);
        }
    }

    /** Xiaomi phones ship the Dolby effect that RemoteStartActivity turns off. */
    public static boolean shouldShowDobi() {
        // Matches the manufacturer name ignoring case.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
