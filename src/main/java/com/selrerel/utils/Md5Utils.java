/*
 * Hashes bytes with MD5 and returns the 16-byte digest as URL-safe Base64 without line breaks: 24
 * characters, ending in "==" padding.
 */
package com.selrerel.utils;

import android.util.Base64;

import java.security.MessageDigest;

public class Md5Utils {
    public static String encodeMd5(byte[] b) {
        byte[] md5Base64 = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5Base64 = Base64.encode(md5.digest(b), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Throwable t) {
            LogUtil.logError(LogUtil.TAG, t.getMessage());
        }
        return new String(md5Base64);
    }
}
