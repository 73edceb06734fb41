// Stand-in for the crash-report service: it only logs (the real service can't be reached here).
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.i("CrashReport", "init " + appId + " debug " + debug);
    }
}
