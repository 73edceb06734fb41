/*
 * Lists splash and interstitial ad events, each with a numeric code and a message, and prints them
 * as "[Code:… Msg:…]". Codes are whole thousands, so the lower three digits are free for a sub
 * code.
 */
package com.sysatix.hremote.ads;

public enum AdEvent {
    // Splash ad
    SPLASH_AD_SHOWED(1001000, "splash ad show"),
    SPLASH_AD_CLICKED(1002000, "splash ad clicked"),
    LOAD_SPLASH_FAILED(1003000, "splash ad load failed"),
    SPLASH_AD_DISMISS(1004000, "dismiss splash ad"),
    // interstitial ad
    INTERSTITIAL_AD_SHOW(1005000, "interstitial ad show"),
    INTERSTITIAL_AD_CIICKED(1006000, "interstitial ad clicked"),
    LOAD_INTERSTITIAL_AD_FAILED(1007000, "interstitial ad load failed"),
    INTERSTITIAL_AD_DISMISS(1008000, "dismiss interstitial ad"),
    ;

    private int code;
    private String message;

    private AdEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    // Replaces the last three digits of the code with the given sub code
    public AdEvent withSubCode(int subCode) {
        // Integer division drops the old sub code: 1003042 with sub code 7 becomes 1003000, then
        // 1003007. The constant itself is changed and returned, so later uses see the new code.
        this.code = this.code / 1000 * 1000;
        this.code += subCode;
        return this;
    }

    public String getMessage() {
        return this.message;
    }

    @Override
    public String toString() {
        return "[Code:"+this.code+" Msg:"+this.getMessage()+"]";
    }
}
