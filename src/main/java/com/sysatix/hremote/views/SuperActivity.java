package com.sysatix.hremote.views;

import android.app.Activity;

/**
 * The plain screens' base.
 */
public class SuperActivity extends Activity {
}
