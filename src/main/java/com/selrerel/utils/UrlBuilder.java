/*
 * Joins base URL, controller and "/action" with no slash between base and controller, always
 * ending in "?": ("base/", "user", "login") gives "base/user/login?".
 */
package com.selrerel.utils;

public class UrlBuilder {
    public static String buildUrl(String baseUrl, String controller, String action) {
        if (baseUrl == null) {
            return null;
        }

        StringBuffer buf = new StringBuffer(baseUrl);
        if (controller != null) {
            buf.append(controller);
        }
        if (action != null) {
            buf.append("/").append(action).append("?");
        } else {
            buf.append("?");
        }

        return buf.toString();
    }

}
