/*
 * Holds the code service root addresses in one shared static array.
 */
package com.selrerel;

public class AppConstant {
    /** 码库服务地址，[0] 为当前使用的 */
    public static final String[] URL_ROOT = {"https://codes.example:5880/"};
}
