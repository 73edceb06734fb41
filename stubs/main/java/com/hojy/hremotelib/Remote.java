// Stand-in for the maker's IR code library (com.hojy.hremotelib, not to be had): keeps the context its remotes send through.
package com.hojy.hremotelib;

import android.content.Context;

public class Remote {
    static Context context;

    public static void setContext(Context c) {
        context = c;
    }
}
