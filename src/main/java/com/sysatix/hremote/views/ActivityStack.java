package com.sysatix.hremote.views;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * One list of the app's screens, so a screen can finish others by class.
 */
public class ActivityStack {

    /**
     * Created eagerly with the class, so getInstance never returns null and needs no locking.
     */
    private static final ActivityStack instance = new ActivityStack();

    public final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityStack getInstance() {
        return instance;
    }
}
