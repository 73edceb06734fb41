/*
 * Collects phone, network, package and build details as strings, from a process-wide singleton
 * bound to the application context. Every getter that calls a system service or package lookup
 * catches any exception and returns "", and orEmpty maps nulls to "". Causes include a missing
 * permission, an absent service, no active network or missing meta-data. getInstance must be
 * called with a context before any getter is used.
 */
package com.selrerel.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息，随码库请求和统计发出。Android 不给的值为 ""。
 */
public class DeviceInfo {
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static DeviceInfo instance;
    private final Context context;

    private DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls ignore
     * their context argument.
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than an Activity, so the singleton does not
            // hold a screen; falls back to the given context if that is null.
            Context app = context.getApplicationContext();
            instance = new DeviceInfo(app != null ? app : context);
        }
        return instance;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getImei() {
        try {
            // Without phone-state permission getDeviceId throws SecurityException, which the catch
            // turns into "".
            return orEmpty(telephony().getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public String getImsi() {
        try {
            return orEmpty(telephony().getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    /** 运营商代码（MCC+MNC） */
    public String getCarrierId() {
        try {
            return orEmpty(telephony().getSimOperator());
        } catch (Exception e) {
            return "";
        }
    }

    public String getMacAddress() {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            return orEmpty(wifi.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    /** 当前网络类型，如 WIFI、MOBILE；无网络为 "" */
    public String getNetwork() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no network, getActiveNetworkInfo returns null, so getTypeName throws
            // NullPointerException and the catch yields "".
            return orEmpty(cm.getActiveNetworkInfo().getTypeName());
        } catch (Exception e) {
            return "";
        }
    }

    public String getVersionCode() {
        try {
            // The integer versionCode becomes decimal text, for example 12 gives "12".
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    /** The channel in the manifest's UMENG_CHANNEL meta-data, sent as channelId and as fromId. */
    public String getChannel(boolean fromId) {
        try {
            // metaData is null when the manifest declares none; the resulting exception is logged
            // and "" returned. A non-string value makes getString return null, which also gives
            // "".
            return orEmpty(context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL"));
        } catch (Exception e) {
            LogUtil.logError(LogUtil.TAG, e.getMessage());
            return "";
        }
    }

    public String getChannelId() {
        return getChannel(false);
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public String getBrand() {
        return orEmpty(Build.BRAND);
    }

    public String getModel() {
        return orEmpty(Build.MODEL);
    }

    public String getDevice() {
        return orEmpty(Build.DEVICE);
    }

    public String getAsdk() {
        // The API level as text, for example "19".
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /** 设备唯一标识（ANDROID_ID） */
    public String getGuId() {
        return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /** 签名证书的 MD5 */
    public String getSignMd5Str() {
        try {
            // Hashes the encoded bytes of the first signing certificate; no signatures, or any
            // lookup failure, gives "".
            return Md5Utils.encodeMd5(context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
        } catch (Exception e) {
            return "";
        }
    }
}
