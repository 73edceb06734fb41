/*
 * Fetches infrared code data from the server, keeps the latest answer in static fields and in the
 * local database, and transmits IR patterns. sendCodeRequest posts device details plus name, type
 * and number. Its callback stores either a brand's code count (number "-1") or one code entry,
 * then signals the dismiss handler and the caller's callback. cacheResult lets DialogHelper fill
 * the same static fields from the database. sendInfrared uses a plugin emitter or the platform
 * ConsumerIrManager; the latter parses a comma-separated string of integers into a microsecond
 * pattern.
 */
package com.sysatix.hremote.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.widget.Toast;

import com.selrerel.AppConstant;
import com.selrerel.net.NetRequestCallback;
import com.selrerel.net.NetRequestUtil;
import com.selrerel.utils.DeviceInfo;
import com.selrerel.utils.LogUtil;
import com.selrerel.utils.UrlBuilder;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.sql.model.AirCodes;
import com.sysatix.hremote.data.sql.model.BrandCodesCount;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InfraredHelper {
    private static final String TAG = InfraredHelper.class.getSimpleName(); // 日志标记
    /**
     * Most recent code entry, from the network or from cacheResult; a count request hands it on
     * unchanged as its message object. Shared by all callers, so the last write wins.
     */
    public static JSONObject lastResult = null;
    /**
     * Holds a brand's code count after a "-1" request, or a cached entry's nextId after
     * cacheResult restores an entry.
     */
    public static int brandCodeCount = 0;

    public static Map<String, String> commonParams(Context context) {
        Map<String, String> headParams = new HashMap<String, String>();
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);

        headParams.put("imei", deviceInfo.getImei());
        headParams.put("versionCode", deviceInfo.getVersionCode());
        headParams.put("channelId", deviceInfo.getChannel(false));
        headParams.put("fromId", deviceInfo.getChannel(true));
        headParams.put("packageName", deviceInfo.getPackageName());
        headParams.put("network", deviceInfo.getNetwork());
        headParams.put("imsi", deviceInfo.getImsi());
        headParams.put("carrierId", deviceInfo.getCarrierId());
        headParams.put("macAddress", deviceInfo.getMacAddress());
        headParams.put("brand", deviceInfo.getBrand());
        headParams.put("model", deviceInfo.getModel());
        headParams.put("asdk", deviceInfo.getAsdk());
        headParams.put("uuid", "");
        headParams.put("openid", "");

        return headParams;
    }

    /**
     * Holds the same device fields as commonParams except uuid and openid, adds guId and device,
     * and then adds the request's name, type and number.
     */
    public static Map<String, String> requestParams(Context context, String name, String type, String number) {
        Map<String, String> headParams = new HashMap<String, String>();
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        headParams.put("versionCode", deviceInfo.getVersionCode());
        headParams.put("channelId", deviceInfo.getChannel(false));
        LogUtil.errorIfEnabled("channelId",deviceInfo.getChannel(false));
        headParams.put("fromId", deviceInfo.getChannel(true));
        headParams.put("packageName", deviceInfo.getPackageName());
        headParams.put("network", deviceInfo.getNetwork());
        headParams.put("imei", deviceInfo.getImei());
        headParams.put("guId", deviceInfo.getGuId());
        headParams.put("imsi", deviceInfo.getImsi());
        headParams.put("carrierId", deviceInfo.getCarrierId());
        headParams.put("macAddress", deviceInfo.getMacAddress());
        headParams.put("device", deviceInfo.getDevice());
        headParams.put("brand", deviceInfo.getBrand());
        headParams.put("model", deviceInfo.getModel());
        headParams.put("asdk", deviceInfo.getAsdk());

        headParams.put("name",name);
        headParams.put("type",type);
        headParams.put("number",number);

        /**
         *  证书签名MD5，动态获取
         */
        try {
            // Any exception here is only logged: signatureMd5 is left out of the map and the
            // request is still built.
            String signatureMd5 = DeviceInfo
                    .getInstance(context)
                    .getSignMd5Str();
            headParams.put("signatureMd5", signatureMd5);
        } catch (Exception e) {
            LogUtil.errorIfEnabled(TAG,e.getMessage());
        }

        return headParams;
    }

    /**
     * handler must not be null, because it gets an empty message after every success or failure.
     * callback may be null. Otherwise it receives a Message whose obj holds the result, or null
     * when the request fails or parsing fails before a Message is made.
     */
    public static void sendCodeRequest(final Context context, final String name, final String type, final String number, final Handler handler, final Handler.Callback callback) {
        String url = UrlBuilder.buildUrl(AppConstant.URL_ROOT[0],
                "infraredCode",
                "get");
        LogUtil.errorIfEnabled(TAG, "done :" + url);
        Map<String, String> params = requestParams(context,name,type,number);
        for(String key:params.keySet()){
            LogUtil.infoIfEnabled(TAG,key+" "+params.get(key));
        }

        NetRequestUtil.getInstance(context).postRequest(
                url,
                params,
                new NetRequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Message msg = null;
                        LogUtil.infoIfLoggable(TAG, "请求成功" + result);
                        try {
                            JSONObject json = new JSONObject(result);
                            // ret and msg are read only to require them: if either is missing or
                            // ret is not an integer, a JSONException ends parsing, nothing is
                            // stored and the callback gets null.
                            int resultcode = json.getInt("ret");
                            String jsonStr = json.getString("msg");

                            // "-1" marks a count request. The count is saved per brand, and the
                            // callback gets whatever lastResult already holds, possibly null.
                            if (number.equals("-1")) {
                                brandCodeCount = json.getInt("count");
                                LogUtil.infoIfLoggable(TAG, "" + brandCodeCount);
                                msg = new Message();
                                msg.obj = lastResult;

                                BrandCodesCount codesCount = new BrandCodesCount();
                                codesCount.brand = name;
                                codesCount.count = brandCodeCount;
                                BrandCodesCount.insertBrandCodesCount(codesCount);
                            } else {
                                JSONObject jsonObject = json.getJSONObject("result");
                                if (jsonObject != null) {
                                    // The entry becomes lastResult and is saved as an AirCodes row
                                    // for this brand and position. If number does not parse as an
                                    // integer at orderId, the row is not saved, but the callback
                                    // still gets the Message built here.
                                    lastResult = jsonObject;
                                    LogUtil.infoIfLoggable(TAG, jsonObject.toString());
                                    msg = new Message();
                                    msg.obj = jsonObject;

                                    AirCodes airCodes = new AirCodes();
                                    airCodes.rid = jsonObject.optString("rid");
                                    airCodes.jsonCode = jsonObject.toString();
                                    airCodes.brandName = name;
                                    airCodes.orderId = Integer.valueOf(number);
                                    // optInt yields 0 when the entry has no id field.
                                    airCodes.nextId = jsonObject.optInt("id");
                                    AirCodes.insertAirCodes(airCodes);
                                } else {
                                    LogUtil.infoIfLoggable(TAG, "result is null");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.errorWithThrowable(TAG, e.getMessage(), e);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block runs on every outcome, so the loading dialog is
                            // dismissed and the callback hears back even after a parse error.
                            handler.sendEmptyMessage(0);
                            if (callback != null) {
                                callback.handleMessage(msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String result) {
                        LogUtil.errorIfEnabled(TAG, "请求失败");

                        // Failure passes null rather than a Message, so callbacks must accept a
                        // null argument.
                        handler.sendEmptyMessage(0);
                        if (callback != null) {
                            callback.handleMessage(null);
                        }
                    }
                }
        );
    }


    /**
     * Overwrites both shared fields together; DialogHelper passes a null entry when it restores
     * only a count.
     */
    public static void cacheResult(JSONObject lastResult,int brandCodeCount){
        InfraredHelper.lastResult = lastResult;
        InfraredHelper.brandCodeCount = brandCodeCount;
    }

    /**
     * Returns whether the code was sent; IrSupport.usePlugin picks between the plugin emitter and
     * the platform IR service for this context.
     */
    public static boolean sendInfrared(Context c,String src){
        if (IrSupport.usePlugin(c)) {
            return sendViaPlugin(c, src);
        }else{
            return sendViaConsumerIr(c, src);
        }
    }

    /**
     * Splits on commas and trims each piece, so "0, 38000,10" gives [0,38000,10]. A piece that is
     * not an integer, including an empty one from a doubled comma, makes parseInt throw
     * NumberFormatException, which nothing here or in sendViaConsumerIr catches.
     */
    public static int[] parseIntArray(String src){
        int i = 0;
        int[] rawArray;
        String[] rawStringArray = src.split(",");

        rawArray = new int[rawStringArray.length];

        for (i = 0; i < rawStringArray.length; i++) {
            if (rawStringArray[i] != null)
                rawArray[i] = Integer.parseInt(rawStringArray[i].trim());
        }

        return rawArray;
    }

    private static boolean sendViaPlugin(Context c,String src){
        return PluginIrEmitter.getInstance(c).send(src);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean sendViaConsumerIr(Context c,String src){
        boolean ok = false;
        ConsumerIrManager irm;

        // Below KitKat there is no ConsumerIrManager, so a toast says the system version is too
        // low and false is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Toast toast = Toast.makeText(c.getApplicationContext(),
                    "此手机的Android系统版本太低，不支持红外线发射功能",
                    Toast.LENGTH_LONG);
            toast.show();
        } else {
            int rawArray[] = parseIntArray(src);

            // The first value is ignored, the second is the carrier frequency in Hz and the rest
            // are durations in carrier cycles. Fewer than three values returns false and sends
            // nothing.
            if (rawArray.length >= 3) {
                // Example: "0,38000,10,20,30" has five values, so pattern gets four slots,
                // [10,20,30] is copied in and the last slot repeats 30, giving [10,20,30,30].
                int patternLength = rawArray.length - 1;
                int pattern[] = new int[patternLength];
                System.arraycopy(rawArray, 2, pattern, 0, rawArray.length - 2);

                int freq = rawArray[1];
                pattern[patternLength - 1] = pattern[patternLength - 2];

                LogUtil.infoIfLoggable(TAG, patternLength + "www");
                LogUtil.infoIfLoggable(TAG, pattern.length + "sss");

                // Scale each entry by 1e6 / freq
                for (int i = 0; i < pattern.length; i++) {
                    // Turns cycle counts into the microsecond durations transmit expects: at 38000
                    // Hz one cycle is about 26.3 µs, so 10 cycles becomes (int) 263.15…, which is
                    // 263.
                    pattern[i] = (int) (1E06 / freq * pattern[i]);
                    LogUtil.infoIfLoggable(TAG, "raw[" + i + "]:" + pattern[i]);
                }

                try {
                    // The IR service comes from the app-wide context and the vibrator from c. A
                    // throwable from either leaves ok false, even when transmit finished before
                    // vibrate failed.
                    irm = (ConsumerIrManager) ContextWrap.getApplicationContext().getSystemService(Context.CONSUMER_IR_SERVICE);
                    irm.transmit(freq, pattern);
                    Vibrator vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);// 振动
                    ok = true;
                } catch (Throwable e) {
                    LogUtil.infoIfLoggable(TAG, "1:" + e);
                }
            }
        }
        return ok;
    }
}
