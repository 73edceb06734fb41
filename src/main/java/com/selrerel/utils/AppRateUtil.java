/*
 * Opens this app's own store page, letting the system pick the store app; the result is ignored.
 */
package com.selrerel.utils;

import android.content.Context;

public class AppRateUtil {
    private static final String TAG = AppRateUtil.class.getSimpleName();

    public static void rateApp(Context context) {
        AppMarketUtil.openMarket(context, context.getPackageName(), null);
    }
}
