package com.sysatix.hremote.util;

import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;

public class IrSupport {
    /**
     * True where the phone has no usable built-in emitter, so the audio-jack plug-in is used. Vivo
     * counts as having none, as in RemoteFragment.hasIrEmitter.
     */
    public static boolean usePlugin(Context c) {
        if ("vivo".equalsIgnoreCase(Build.BRAND)) {
            return true;
        }
        // Any failure, including ConsumerIrManager missing below API 19, counts as having no
        // emitter.
        try {
            ConsumerIrManager irm = (ConsumerIrManager) c.getSystemService(Context.CONSUMER_IR_SERVICE);
            return irm == null || !irm.hasIrEmitter();
        } catch (Throwable t) {
            return true;
        }
    }
}
