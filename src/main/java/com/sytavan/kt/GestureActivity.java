/*
 * Turns swipes on a full-screen pad into key presses on the remote passed in the launching intent,
 * and repeats the swiped key while the finger stays down. A fling, judged by GestureDetector,
 * sends one key and flashes the matching arrow image for 500 ms. A press also starts a Timer whose
 * ticks reach the main thread through GestureHandler, which resends whatever direction
 * swipeDirection holds. The touch handler, the fling listener, the delayed SwipeDirectionTask and
 * the tick handler all share swipeDirection, the static touch coordinates and timerStopped.
 * Directions run 0 to 3, each tied to one of the four arrow views and to a key code per remote
 * type.
 */
package com.sytavan.kt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hojy.hremotelib.MultiRemote;
import com.umeng.analytics.MobclickAgent;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.util.ActivityLauncher;
import com.sysatix.hremote.util.FeedbackHelper;
import com.sysatix.hremote.util.ScreenUtil;
import com.yaokongqikfx.ll.R;

import java.util.Timer;
import java.util.TimerTask;

public class GestureActivity extends Activity {

	/**
	 * Null means no repeat is scheduled; stopTimer drops both objects because a cancelled Timer or
	 * TimerTask cannot be scheduled again.
	 */
	private Timer timer;
	private TimerTask timerTask;
	private Handler handler;
	private MultiRemote remote;
	private String remoteName;
	private GestureDetector gestureDetector;
	private ImageView chAddView, chDescView, volAddView, volDescView;
	private ImageButton backButton;
	private static int tickCount = 0;
	/**
	 * GestureHandler reads this so that a tick message already queued when the timer stops sends
	 * nothing.
	 */
	private static boolean timerStopped = false;
	/**
	 * Press point and latest move point, compared by SwipeDirectionTask.
	 */
	private static float downX = 0, moveX = 0, downY = 0, moveY = 0;
	/**
	 * Direction to repeat: 0 drives chAddView, 1 chDescView, 2 volDescView and 3 volAddView; -1
	 * means nothing to repeat.
	 */
	private static int swipeDirection;
	/**
	 * True while a SwipeDirectionTask is posted, so a burst of move events queues only one.
	 */
	private static boolean swipePending = false;
	private ScreenUtil.ScreenSize screenSize;

	public GestureActivity() {

		timer = null;
		timerTask = null;
		handler = null;
		remote = null;
		remoteName = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.gesture_activity);

		// Only a screenPORTRAIT of 0 selects reverse portrait here; other values leave the
		// orientation untouched.
		if (ContextWrap.getSettings().screenPORTRAIT == 0) {

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}

		gestureDetector = new GestureDetector(this, gestureListener);

		chAddView = (ImageView) findViewById(R.id.ch_add);

		chDescView = (ImageView) findViewById(R.id.ch_desc);

		volAddView = (ImageView) findViewById(R.id.vol_add);

		volDescView = (ImageView) findViewById(R.id.vol_desc);

		backButton = (ImageButton) findViewById(R.id.btn_backView);

		// Cached for the fling thresholds in onFling.
		screenSize = ScreenUtil.getScreenSize(this);

		Intent newIntent = getIntent();
		remote = (MultiRemote) newIntent.getSerializableExtra("remote");
		TextView titleView = (TextView) findViewById(R.id.title);
		String name = newIntent.getStringExtra("remoteName");

		// Names longer than seven characters get an 18 sp title; shorter ones keep the layout's
		// size.
		if (name.length() > 7)
			titleView.setTextSize(18);

		titleView.setText(name);

		// Created on the main thread, so its messages are handled there even though the Timer
		// thread sends them.
		handler = new GestureHandler();

		if (checkFirstStart()) {

			addGuideView();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// A repeat still running must not outlive the pad.
		stopTimer();
	}

	@Override
	public void onPause() {

		super.onPause();

		if (GlobalVar.useUmeng)
			MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {

		super.onResume();

		if (GlobalVar.useUmeng)
			MobclickAgent.onResume(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.v("test", "ACTION_DOWN");
			// A press starts the repeat timer, whose first tick comes 500 ms later. It repeats only
			// what this touch swipes, not the direction the last fling stored after its lift.
			downX = x;
			downY = y;
			swipeDirection = -1;
			startTimer();
			break;
		case MotionEvent.ACTION_MOVE:
			Log.v("test", "ACTION_MOVE");
			moveX = x;
			moveY = y;
			// The direction is read 200 ms after the first move, from wherever the finger is at
			// that moment, not from each move event.
			if (!swipePending) {
				swipePending = true;
				Handler swipeDirectionHandler = new Handler();
				swipeDirectionHandler.postDelayed(
						new SwipeDirectionTask(), 200);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancelled touch ends like a lift.
			Log.v("test", "ACTION_UP");
			stopTimer();
			swipeDirection = -1;

			break;
		}

		// The detector runs after the switch, so a fling reported on the lift stores its direction
		// after the -1 set above.
		return gestureDetector.onTouchEvent(event);
	}
	
	// 监听手指滑动事件
	class FlingListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			// The swipe must span at least an eighth of the screen along its dominant axis, and
			// ties count as horizontal. Example: on a 1080x1920 screen, dx 200 and dy -50 is
			// horizontal and 200 > 135, so key 3 is sent and volAddView flashes; dx 100 would send
			// nothing.
			float deltaX = e2.getX() - e1.getX();
			float deltaY = e2.getY() - e1.getY();

			float minHorizontalSwipe = screenSize.width / 8;
			float minVerticalSwipe = screenSize.height / 8;

			if (Math.abs(deltaX) >= Math.abs(deltaY)) {

				if (deltaX > minHorizontalSwipe || deltaX < -minHorizontalSwipe) {

					if (deltaX > 0) {

						sendGestureKey(remote, 3);
						volAddView.setImageResource(R.drawable.vol_add_down);
						Handler volAddHandler = new Handler();
						volAddHandler.postDelayed(new VolAddResetTask(), 500);
						swipeDirection = 3;
					}
					else if (deltaX <= 0) {

						sendGestureKey(remote, 2);
						volDescView.setImageResource(R.drawable.vol_desc_down);
						Handler volDescHandler = new Handler();
						volDescHandler.postDelayed(new VolDescResetTask(), 500);
						swipeDirection = 2;
					}
				}
			}
			else {

				if (deltaY > minVerticalSwipe || deltaY < -minVerticalSwipe) {

					if (deltaY > 0) {

						sendGestureKey(remote, 1);
						chDescView.setImageResource(R.drawable.ch_desc_down);
						Handler chDescHandler = new Handler();
						chDescHandler.postDelayed(new ChDescResetTask(), 500);
						swipeDirection = 1;
					}
					else if (deltaY <= 0) {

						sendGestureKey(remote, 0);
						chAddView.setImageResource(R.drawable.ch_add_down);
						Handler chAddHandler = new Handler();
						chAddHandler.postDelayed(new ChAddResetTask(), 500);
						swipeDirection = 0;
					}
				}
			}
			return true;
		}

		/**
		 * Each of these restores its view's normal image 500 ms after a fling's flash.
		 */
		class VolAddResetTask implements Runnable {

			public void run() {

				volAddView.setImageResource(R.drawable.vol_add);
			}
		}

		class VolDescResetTask implements Runnable {

			public void run() {

				volDescView.setImageResource(R.drawable.vol_desc);
			}
		}

		class ChDescResetTask implements Runnable {

			public void run() {

				chDescView.setImageResource(R.drawable.ch_desc);
			}
		}

		class ChAddResetTask implements Runnable {

			public void run() {

				chAddView.setImageResource(R.drawable.ch_add);
			}
		}
	}

	GestureDetector.OnGestureListener gestureListener = new FlingListener();

	/**
	 * Runs on the Timer's own thread, so it only posts a message and leaves the remote and the
	 * views to GestureHandler on the main thread.
	 */
	class TickTask extends TimerTask {

		public void run() {

			if (handler != null) {

				handler.sendMessage(Message.obtain(handler));
			}

			tickCount++;
		}
	}

	class GestureHandler extends Handler {

		/**
		 * Each tick resends the key for swipeDirection and flashes its view for 500 ms; -1 sends
		 * nothing. Example: a finger held 2.6 s on an upward swipe gets ticks at 0.5, 1.5 and 2.5
		 * s, sending key 0 three times.
		 */
		public void handleMessage(Message msg) {

			if (!timerStopped) {

				if (swipeDirection == 0) {

					sendGestureKey(remote, 0);
					chAddView.setImageResource(R.drawable.ch_add_down);
					Handler chAddHandler = new Handler();
					chAddHandler.postDelayed(new ChAddResetTask(), 500);
				}
				else if (swipeDirection == 1) {

					sendGestureKey(remote, 1);
					chDescView.setImageResource(R.drawable.ch_desc_down);
					Handler chDescHandler = new Handler();
					chDescHandler.postDelayed(new ChDescResetTask(), 500);
				}
				else if (swipeDirection == 2) {

					sendGestureKey(remote, 2);
					volDescView.setImageResource(R.drawable.vol_desc_down);
					Handler volDescHandler = new Handler();
					volDescHandler.postDelayed(new VolDescResetTask(), 500);
				}
				else if (swipeDirection == 3) {

					sendGestureKey(remote, 3);
					volAddView.setImageResource(R.drawable.vol_add_down);
					Handler volAddHandler = new Handler();
					volAddHandler.postDelayed(new VolAddResetTask(), 500);
				}
			}
		}

		/**
		 * These restore each view's normal image once the handler's 500 ms flash ends.
		 */
		class ChAddResetTask implements Runnable {

			public void run() {

				chAddView.setImageResource(R.drawable.ch_add);
			}
		}

		class ChDescResetTask implements Runnable {

			public void run() {

				chDescView.setImageResource(R.drawable.ch_desc);
			}
		}

		class VolDescResetTask implements Runnable {

			public void run() {

				volDescView.setImageResource(R.drawable.vol_desc);

			}
		}

		class VolAddResetTask implements Runnable {

			public void run() {

				volAddView.setImageResource(R.drawable.vol_add);
			}
		}
	}

	/**
	 * First tick after 500 ms, then every 1000 ms until stopTimer.
	 */
	private void startTimer() {

		timerStopped = false;

		if (timer == null) {

			timer = new Timer();
		}

		if (timerTask == null) {

			timerTask = new TickTask();
		}

		if (timer != null && timerTask != null) {

			timer.schedule(timerTask, 500, 1000);
		}
	}

	private void stopTimer() {

		// The flag is set before cancelling, so a tick message already in the queue is dropped by
		// GestureHandler.
		timerStopped = true;

		if (timer != null) {

			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {

			timerTask.cancel();
			timerTask = null;
		}

		tickCount = 0;
	}

	/**
	 * Finishing is posted through FinishTask to run 200 ms later rather than at once.
	 */
	public void backToClickView(View view) {

		Handler returnHandler = new Handler();
		returnHandler.postDelayed(new FinishTask(), 200);
	}

	class FinishTask implements Runnable {

		public void run() {

			GestureActivity.this.finish();
		}
	}

	public void onClicked(View view) {

		// Opens the main activity with FLAG_CLEAR_TOP instead of only finishing this one.
		if (view.getId() == R.id.back) {

			ActivityLauncher launcher = new ActivityLauncher(this,
					RemoteMainFragmentActivity.class);
			launcher.setFlags(ActivityLauncher.FLAG_CLEAR_TOP);
			launcher.start();
		}
	}

	/**
	 * Lays a full-screen OverlayView, sized from the default display, over rootLayout.
	 */
	private void addGuideView() {

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		Display display = getWindowManager().getDefaultDisplay();

		layoutParams.topMargin = 0;

		com.sysatix.hremote.views.view.OverlayView guideView = new com.sysatix.hremote.views.view.OverlayView(
				this);

		guideView.setup(display.getWidth(),
				display.getHeight(), 2);

		rootLayout.addView(guideView, layoutParams);
	}

	/**
	 * Returns true when gesture_count is still 0 or the stored version name differs from the
	 * current one, and only then bumps the count; the version is written on every call. Example:
	 * count 3, stored 1.2, running 1.3 gives true and count 4, and the next call gives false.
	 */
	private boolean checkFirstStart() {

		final SharedPreferences sp = getSharedPreferences("isFirstStart",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		int gestureCount = sp.getInt("gesture_count", 0);
		String versionSaved = sp.getString("version", "");
		String versionCurrent = getAppVersion();
		boolean firstStart = false;

		if (gestureCount == 0 || !versionSaved.equals(versionCurrent)) {

			editor.putInt("gesture_count", gestureCount + 1);
			firstStart = true;
		}
		
		editor.putString("version", versionCurrent);
		editor.commit();

		return firstStart;
	}

	/**
	 * Feedback plays first, then the direction maps to a key code that depends on getRemoteType();
	 * only types 1 and 3 get a code, so other types and directions outside 0 to 3 produce the
	 * feedback alone.
	 */
	private void sendGestureKey(MultiRemote mRemote, int direction) {

		FeedbackHelper.playFeedback();

		switch (direction) {
		case 0:
			if (mRemote.getRemoteType() == 1) {
				mRemote.processKey((short) 4);
			} else if (mRemote.getRemoteType() == 3) {
				mRemote.processKey((short) 525);
			}
			break;
		case 1:
			if (mRemote.getRemoteType() == 1) {
				mRemote.processKey((short) 5);
			} else if (mRemote.getRemoteType() == 3) {
				mRemote.processKey((short) 526);
			}
			break;
		case 2:
			if (mRemote.getRemoteType() == 1) {
				mRemote.processKey((short) 3);
			} else if (mRemote.getRemoteType() == 3) {
				mRemote.processKey((short) 528);
			}
			break;
		case 3:
			if (mRemote.getRemoteType() == 1) {
				mRemote.processKey((short) 2);
			} else if (mRemote.getRemoteType() == 3) {
				mRemote.processKey((short) 527);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * On any exception the stack trace is printed and the initial value is returned.
	 */
	public String getAppVersion() {

		String appVersion = "";

		try {
			PackageInfo app = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			appVersion = app.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return appVersion;
	}
	
	/**
	 * The strictly larger axis decides, so equal spans leave swipeDirection as it was. Example:
	 * press (100,500) and move (110,300) give dy -200, which beats dx 10, so the direction is 0.
	 * Clearing swipePending lets the next move post again.
	 */
	class SwipeDirectionTask implements Runnable {

		public void run() {

			float deltaX = moveX - downX;
			float deltaY = moveY - downY;

			if (deltaX > 0 && Math.abs(deltaX) > Math.abs(deltaY)) {

				swipeDirection = 3;
			}
			else if (deltaX < 0 && Math.abs(deltaX) > Math.abs(deltaY)) {

				swipeDirection = 2;
			}
			else if (deltaY < 0 && Math.abs(deltaY) > Math.abs(deltaX)) {

				swipeDirection = 0;
			}
			else if (deltaY > 0 && Math.abs(deltaY) > Math.abs(deltaX)) {

				swipeDirection = 1;
			}

			swipePending = false;
		}
	}
}
