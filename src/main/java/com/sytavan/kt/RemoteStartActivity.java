/*
 * Start screen that shows a splash ad, then runs setup on a background thread and moves on once
 * the ad ends or fails to load. The ad callbacks and onPause/onResume share skipReady, so setup
 * starts only while the activity is in front. On a first start InitTask copies the remote library,
 * backing up and restoring an existing database around the copy. It then waits one second, and
 * navigateNext opens either the welcome guide or the main screen and records the start in shared
 * preferences.
 */
package com.sytavan.kt;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hojy.hremotelib.MultiRemote;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.umeng.analytics.MobclickAgent;
import com.sysatix.hremote.ads.AdEvent;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.lib.LibraryCopier;
import com.sysatix.hremote.util.ActivityLauncher;
import com.sysatix.hremote.util.DatabaseBackup;
import com.sysatix.hremote.views.SuperActivity;
import com.yaokongqikfx.ll.R;

import java.io.File;

public class RemoteStartActivity extends SuperActivity implements SplashADListener {

	/**
	 * onResume sets it to true and onPause clears it. A call to onAdFinished while it is false
	 * only sets it, so the next call or the next resume starts InitTask.
	 */
	public boolean skipReady = false;

	private ViewGroup splashContainer;
	private TextView skipView;
	private ImageView splashHolder;
	private ImageView appLogo;
	private RelativeLayout rootLayout;
	SharedPreferences prefs = null;

	private SplashAD splashAd;

	private void loadSplashAd(Activity activity, ViewGroup adContainer, View skipContainer, String appId, String posId, SplashADListener adListener, int fetchDelay) {
		splashAd = new SplashAD(activity, adContainer, skipContainer, appId, posId, adListener, fetchDelay);
	}

	private void sendDolbyEnable(boolean enable) {
		Intent intent = new Intent();
		intent.setAction("com.xiaomi.action_dolby_update");
		if (enable) {
			intent.putExtra("enable", 1);
		} else {
			intent.putExtra("enable", 0);
		}
		sendBroadcast(intent);
	}
	private void navigateNext() {

		ActivityLauncher launcher;
		// InitTask has already run this same test. recordFirstStart is called only on this branch,
		// so the count rises only on starts that show the welcome guide.
		if (isFirstStart()) {
			launcher = new ActivityLauncher(this, RemoteStartWelcome.class);
			recordFirstStart();
		} else {
			launcher = new ActivityLauncher(this, RemoteMainFragmentActivity.class);
			launcher.putExtra("updatecheck", 1);
		}
		launcher.setMode(ActivityLauncher.MODE_FORWARD);
		launcher.start();
	}

	private boolean isFirstStart() {
		SharedPreferences settings = getSharedPreferences("isFirstStart", MODE_PRIVATE);
		int count = settings.getInt("count", 0);
		String version = settings.getString("version", "");
		String currVersion = getVersionName();
		// True for the first two starts and after any change of version name: count 0 (fresh
		// install) and count 1 both give true; once count reaches 2 with a matching saved version
		// it is false.
		return (count == 0 || !version.equals(currVersion) || count == 1);
	}

	private void recordFirstStart() {
		SharedPreferences settings = getSharedPreferences("isFirstStart", MODE_PRIVATE);
		SharedPreferences.Editor edit=settings.edit();
		int count = settings.getInt("count", 0);
		String currVersion = getVersionName();
		String version = settings.getString("version", "");
		// After a version change the count is already past 1, so one start recorded with the new
		// version makes isFirstStart false again.
		edit.putInt("count", count+1);
		edit.putString("version", currVersion);
		edit.commit();
	}

	private void onAdFinished() {
		// Example: the ad is dismissed while the activity is paused, say after a tap on the ad.
		// This call finds skipReady false and only sets it; onResume then sees true and calls back
		// here to start InitTask.
		if (skipReady) {
			new Thread(new InitTask()).start();
		} else {
			skipReady = true;
		}
	}

	public String getVersionName(){
		String version = "";
		try {
			PackageInfo packinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = packinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	class InitTask implements Runnable{
		@Override
		public void run() {
			if (isFirstStart()) {
				try {
					ContextWrap.updateSetting("copylib_finish", false);
					File hremoteDbFile = getDatabasePath("hremote.db");
					DatabaseBackup backup = new DatabaseBackup(RemoteStartActivity.this);
					boolean exist = hremoteDbFile.exists();
					// The backup is taken only when the database file already exists, and the
					// restore in the finally below uses the same test.
					if(exist){
						backup.backup();
					}
					LibraryCopier libraryCopier = new LibraryCopier(getApplicationContext());
					// The kept rows go back even when the copy fails partway.
					try {
						libraryCopier.copyLibrary();
					} finally {
						if(exist){
							backup.restore();
						}
					}
					// These settings are updated only if the copy and restore finish without
					// throwing; an exception skips them but still falls through to navigation.
					ContextWrap.updateSetting("versionlib", GlobalVar.HREMOTE_LIB_VESION);
					ContextWrap.updateSetting("versionname", "ykq");
				}catch (Exception e){
					e.printStackTrace();
				}
			}

			try {
				// Keeps the start screen up for at least one second before moving on, on first and
				// later starts alike.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			navigateNext();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_start);
		splashContainer = (ViewGroup) findViewById(R.id.splash_container);
		skipView = (TextView) findViewById(R.id.skip_view);
		splashHolder = (ImageView) findViewById(R.id.splash_holder);
		appLogo = (ImageView) findViewById(R.id.app_logo);
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		if (ContextWrap.getSettings().screenPORTRAIT == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		sendDolbyEnable(false);
		GlobalVar.androidId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		if (GlobalVar.useUmeng) {
		}
		MultiRemote remote = new MultiRemote();
		int remoteSingleType = ContextWrap.getSettings().remoteSingleType;
		Log.i("remoteSingleType",String.valueOf(remoteSingleType));
		remote.SetRemoteSingleType(remoteSingleType);
		remote.release();
		
		ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		Log.v("Memory!!!!!!!!",String.valueOf(manager.getMemoryClass()));


		if(ContextWrap.getSettings().flushLastModified == 0){
			try{
				// Stamped with the current time only while the stored value is 0, so later starts
				// keep the first value.
				ContextWrap.updateSetting("flushLastModified",System.currentTimeMillis());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		loadSplashAd(this, splashContainer, skipView, "YOUR_APP_ID", "YOUR_POS_ID", this, 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.remote_start, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, back included, is consumed, so no key press can leave this screen while it
		// loads.
		return true;
	}

	@Override
	public void onADClicked() {
		Log.i("AD_DEMO", "SplashADClicked");
	}

	@Override
	public void onADDismissed() {
		Log.i("AD_DEMO", "SplashADDismissed");
		onAdFinished();
	}

	@Override
	public void onADPresent() {
		Log.i("AD_DEMO", "SplashADPresent");
		splashHolder.setVisibility(View.INVISIBLE);
		appLogo.setVisibility(View.VISIBLE);
		rootLayout.setBackgroundColor(Color.WHITE);
		skipView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onADTick(long millisUntilFinished) {
		Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
		// Remaining time is shown in whole seconds rounded to nearest: 2600 ms shows 3 and 400 ms
		// shows 0.
		skipView.setText(String.format("点击跳过 %d", Math.round(millisUntilFinished / 1000f)));
	}

	@Override
	public void onNoAD(int eCode) {
		Log.i("AD_DEMO", "LoadSplashADFail, eCode=" + eCode);
		// 拉取广告失败，上报Umeng错误统计事件
		MobclickAgent.reportError(this, AdEvent.LOAD_SPLASH_FAILED.withSubCode(eCode).toString());
		// A failed load bypasses the skipReady handshake and starts setup at once.
		new Thread(new InitTask()).start();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		skipReady = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (skipReady) {
			onAdFinished();
		}
		skipReady = true;
	}
}
