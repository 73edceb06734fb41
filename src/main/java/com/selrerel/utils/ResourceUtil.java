/*
 * Looks up a resource ID by name and type in the app's own package, returning 0 when the name is
 * missing or the lookup throws.
 */
package com.selrerel.utils;

import android.content.Context;

public class ResourceUtil {

    private static final String TAG = ResourceUtil.class.getSimpleName();

    public static int getResourceId(Context context, String name, String defType) {
        int resId = 0;
        try {
            resId = context.getResources().getIdentifier(name, defType, context.getPackageName());
        } catch (Exception ex) {
            LogUtil.logError(LogUtil.TAG, ex.getMessage());
        }
        return resId;
    }

}
