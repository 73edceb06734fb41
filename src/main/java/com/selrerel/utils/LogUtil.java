/*
 * Static logging switch that prefixes every tag with "wfl_" before writing to Android's Log. Error
 * output and infoIfEnabled appear only when debugEnabled is set; logDebug also logs when the
 * platform reports the tag loggable at DEBUG, and writes at info level.
 */
package com.selrerel.utils;

import android.util.Log;

public class LogUtil {
    public static final String TAG = LogUtil.class.getSimpleName();

    // 是否输出日志
    public static boolean debugEnabled = false;

    /**
     * 以info模式打印日志
     */
    public static void infoIfLoggable(String tag, String msg) {
        // isLoggable checks the unprefixed tag, so a system log property must name it without
        // "wfl_".
        if (debugEnabled || Log.isLoggable(tag, Log.DEBUG)) {
            Log.i("wfl_" + tag, msg);
        }
    }

    /**
     * 以Error模式打印日志
     */
    public static void errorWithThrowable(String tag, String msg, Throwable t) {
        if (debugEnabled) {
            Log.e("wfl_" + tag, msg, t);
        }
    }

    /**
     * 以Info模式打印日志
     */
    public static void infoIfEnabled(String tag, String msg) {
        if (debugEnabled) {
            Log.i("wfl_" + tag, msg);
        }
    }

    /**
     * 以Error模式打印日志
     */
    public static void errorIfEnabled(String tag, String msg) {
        if (debugEnabled) {
            Log.e("wfl_" + tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        errorIfEnabled(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        infoIfLoggable(tag, msg);
    }
}
