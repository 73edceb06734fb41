package com.selrerel.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Class to perform actions with android markets
 *
 */
public class AppMarketUtil {
    /**
     * Opens application page in specified market
     *
     * @param context Context from where this method is called
     * @param appId   Application id
     * @param market  Package of the market app to use, or null to let the system pick one
     * @return is application page has been opened
     */
    public static boolean openMarket(Context context, String appId, String market) {
        Uri uri = Uri.parse("market://details?id=" + appId);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets a non-Activity context, such as the application, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Restricting to one package makes the call fail if that market app is not installed.
        if (market != null)
            intent.setPackage(market);
        boolean isOpened;
        try {
            context.startActivity(intent);
            isOpened = true;
        } catch (Exception e) {
            e.printStackTrace();
            isOpened = false;
        }
        return isOpened;
    }
}
