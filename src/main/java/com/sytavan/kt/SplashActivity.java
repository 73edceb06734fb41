/*
 * Shows a splash ad, then starts RemoteStartActivity and finishes itself. A dismissed ad goes
 * through the skippable flag shared with onPause/onResume, so the move waits until the activity is
 * in front. A failed load moves on at once.
 */
package com.sytavan.kt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.yaokongqikfx.ll.R;

public class SplashActivity extends Activity implements SplashADListener {

	private ImageView splashHolder;
	private TextView skipView;
	private Context context;
	public boolean skippable = false;

	private ViewGroup splashContainer;
	private void goToMain() {
		// A call while skippable is false only sets it. E.g. a dismissal during a pause sets it,
		// and the next onResume finds it true and calls back here to navigate.
		if (skippable) {
			startActivity(new Intent(this, RemoteStartActivity.class));
			this.finish();
		} else {
			skippable = true;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		splashContainer = (ViewGroup) findViewById(R.id.splash_container);
		skipView = (TextView) findViewById(R.id.skip_view);
		splashHolder = (ImageView) findViewById(R.id.splash_holder);
		context = this;
		new SplashAD(this, splashContainer, skipView, "YOUR_APP_ID", "YOUR_POS_ID", this, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and home are consumed so no key press leaves the ad; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onADClicked() {
		Log.i("AD_DEMO", "SplashADClicked");
	}

	@Override
	public void onADDismissed() {
		Log.i("AD_DEMO", "SplashADDismissed");
		goToMain();
	}

	@Override
	public void onADPresent() {
		Log.i("AD_DEMO", "SplashADPresent");
		splashHolder.setVisibility(View.INVISIBLE); // 广告展示后一定要把预设的开屏图片隐藏起来
	}

	@Override
	public void onADTick(long millisUntilFinished) {
		Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
		// Seconds left, rounded to nearest: 1400 ms shows 1.
		skipView.setText(String.format("点击跳过 %d", Math.round(millisUntilFinished / 1000f)));
	}

	@Override
	public void onNoAD(int eCode) {
		Log.i("AD_DEMO", "LoadSplashADFail, eCode=" + eCode);
		startActivity(new Intent(this, RemoteStartActivity.class));
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		skippable = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (skippable) {
			goToMain();
		}
		skippable = true;
	}
}
