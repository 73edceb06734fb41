package com.sysatix.hremote.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Builds the Intent for one screen from the extras, flags, mode and transition set on it, and
 * starts it.
 */
public class ActivityLauncher {

    public static final int OPTION_NORMAL = 0;
    public static final int FLAG_CLEAR_TOP = Intent.FLAG_ACTIVITY_CLEAR_TOP;
    public static final int FLAG_NEW_TASK = Intent.FLAG_ACTIVITY_NEW_TASK;

    /** The caller finishes once the next screen is started. */
    public static final int MODE_FORWARD = 1;

    /** The system's own animation. */
    public static final int TRANSITION_OPEN = 0;
    public static final int TRANSITION_FADE = 1;

    private final Context context;
    private final Intent intent;
    /**
     * 0 leaves the caller running.
     */
    private int mode = 0;
    private int transition = TRANSITION_OPEN;

    public ActivityLauncher(Context context, Class<?> cls) {
        this.context = context;
        this.intent = new Intent(context, cls);
    }

    public void putExtra(String key, int value) {
        intent.putExtra(key, value);
    }

    public void putExtra(String key, String value) {
        intent.putExtra(key, value);
    }

    public void putExtra(String key, Serializable value) {
        intent.putExtra(key, value);
    }

    /** Adds Intent flags; flags set before stay. */
    public void setFlags(int flags) {
        intent.addFlags(flags);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTransition(int transition) {
        this.transition = transition;
    }

    public void start() {
        context.startActivity(intent);
        // A transition and finish need an Activity; with any other context Android also refuses
        // the start unless FLAG_NEW_TASK is set.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (transition == TRANSITION_FADE) {
                // overridePendingTransition must follow startActivity to apply to this change.
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            if (mode == MODE_FORWARD) {
                // Finishes only after the next screen is started.
                activity.finish();
            }
        }
    }

    /**
     * The mode stays MODE_FORWARD for any later start on this launcher.
     */
    public void startAndFinish() {
        setMode(MODE_FORWARD);
        start();
    }
}
