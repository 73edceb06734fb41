/*
 * Sets up crash reporting, analytics with the device's channel id, and the app's shared helpers
 * once per process, before any activity starts.
 */
package com.sytavan.kt;

import android.app.Application;

import com.hojy.hremotelib.Remote;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.selrerel.utils.DeviceInfo;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.FilePathHelper;
import com.sysatix.hremote.data.sql.SqlHelper;

public class HRemoteApp extends Application {
	
	@Override
	public void onCreate() {
		
		super.onCreate();

		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

		MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(
				getBaseContext(), "YOUR_UMENG_APP_KEY",
				DeviceInfo.getInstance(getBaseContext()).getChannelId());
		MobclickAgent.startWithConfigure(config);
    	
    	// These objects are discarded at once; each is built only for what its constructor does
    	// with the context.
    	new FilePathHelper(this);  	
    	new ContextWrap(this);
    	new SqlHelper(this);
    	Remote.setContext(this);
	}
	
	@Override
	public void onTerminate() {
		
		super.onTerminate();
	}
}
