/*
 * Shows the user's saved remotes as swipeable pages, with one panel fragment per stored remote
 * row, and keeps one RemoteConnection open for the page on screen. onCreate reads the rows in
 * "sort asc" order, builds their fragments, opens a connection for the panel id from the intent
 * and starts on the page whose id matches it. Selecting another page updates the title, the
 * gesture button and the shared code table, then queues a connection switch on a single background
 * thread, which reactivates the page when done. onResume reloads the list or shows a guide
 * overlay, plays an entry animation and may jump to a saved remote. onDestroy queues the last
 * close behind any pending switches.
 */
package com.sytavan.kt;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.Remoteinfo;
import com.sysatix.hremote.data.sql.model.Userremote;
import com.sysatix.hremote.util.ActivityLauncher;
import com.sysatix.hremote.util.RemoteConnection;
import com.sysatix.hremote.views.ActivityStack;
import com.sysatix.hremote.views.RemoteSampleActivity;
import com.sysatix.hremote.views.remote.PannelPagerAdapter;
import com.sysatix.hremote.views.view.OverlayView;
import com.yaokongqikfx.ll.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class RemotePannelMainActivity extends RemoteSampleActivity {

	private int startFlag = 0;
	private int whichSource = 0;
	private ImageView bannerView;
	private TextView titleView;
	private int currentIndex = 0;
	private RemotePannelFragment currentFragment;
	private int panelId = 0;
	private Button gestureButton;
	/**
	 * Volatile because switchRemote replaces it on the switch thread while GestureClickListener
	 * reads it on the UI thread.
	 */
	private volatile RemoteConnection remoteConnection = null;
	/** Runs the page switches one at a time, in the order the pages were selected. */
	private final ExecutorService switchExecutor = Executors.newSingleThreadExecutor();
	private float titleTextSize;
	private int uid = 0;
	private int savedId = 0;
	private int saveFlag = 0;

	private void initBanner(){
		ImageView closeButton  = (ImageView) findViewById(R.id.closeBannerButton);
		bannerView = (ImageView) findViewById(R.id.bannerAd);
	}

	View.OnClickListener gestureListener = new GestureClickListener();
	ViewPager.OnPageChangeListener pageListener = new PageChangeListener();

	/**
	 * Raw list of Userremote rows; in onCreate, index i matches page i and fragments index i,
	 * because each loop pass adds exactly one fragment.
	 */
	private List userRemotes;
	
	private ArrayList<Fragment> fragments;

	/**
	 * Lays a full-size OverlayView over the root layout, set up with the display's width and
	 * height.
	 */
	private void addOverlayView() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		Display dis = this.getWindowManager().getDefaultDisplay();
		params.topMargin = 0;
		OverlayView v = new OverlayView(this);
		v.setup(dis.getWidth(), dis.getHeight(), 1);
		RelativeLayout root = (RelativeLayout) findViewById(R.id.rootLayout);
		root.addView(v, params);
	}

	/**
	 * True when no start has been recorded (count 0) or when the stored version differs from the
	 * current versionName, e.g. stored "1.0" against "1.1" gives true even after three recorded
	 * starts.
	 */
	private boolean isFirstStart() {

		SharedPreferences sp = getSharedPreferences("isFirstStart", MODE_PRIVATE);
		int panel_count = sp.getInt("panel_count", 0);
		String oldVersion = sp.getString("version", "");
		String currentVersion = getAppVersion();
		return panel_count == 0 || !oldVersion.equals(currentVersion);
	}

	/**
	 * Counts one more start and stores the current version, so isFirstStart returns false until
	 * the versionName changes; commit writes synchronously.
	 */
	private void recordStart() {

		SharedPreferences sp = getSharedPreferences("isFirstStart", MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		int panel_count = sp.getInt("panel_count", 0);
		String currentVersion = getAppVersion();
		String oldVersion = sp.getString("version", "");
		panel_count++;
		spe.putInt("panel_count", panel_count);
		spe.putString("version", currentVersion);
		spe.commit();
	}

	/**
	 * The index is a page position, so the answer is only right while userRemotes lines up with
	 * the pager's pages.
	 */
	public String getRemoteName(int i) {
		Userremote ur = (Userremote) userRemotes.get(i);
		return ur.name;
	}

	/**
	 * Opens GestureActivity with the first remote of the current connection and the name of the
	 * page on screen.
	 */
	class GestureClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ActivityLauncher launcher = new ActivityLauncher(RemotePannelMainActivity.this,
					GestureActivity.class);
			launcher.setTransition(ActivityLauncher.TRANSITION_OPEN);
			launcher.putExtra("remote", remoteConnection.getRemote(0));
			launcher.putExtra("remoteName", getRemoteName(viewPager.getCurrentItem()));
			launcher.start();
		}
	}

	/**
	 * Reads the pannelType of the fragment at the pager's current item and hides the gesture
	 * button for AC, DSLR and BESTV panels.
	 */
	public void updateGestureVisibility() {
		RemotePannelFragment fragment = (RemotePannelFragment) fragments.get(viewPager
				.getCurrentItem());
		if (fragment.pannelType.equals("AC") || fragment.pannelType.equals("DSLR")
				|| fragment.pannelType.equals("BESTV")) {
			gestureButton.setVisibility(View.GONE);
		} else {
			gestureButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The connection is replaced only when the current one holds at least one remote; otherwise it
	 * is kept as is. The new remote goes to the fragment of page index.
	 */
	public void switchRemote(int panelId, int index) {
		// Runs on switchExecutor's thread; closing before opening keeps at most one connection
		// from this method open at a time.
		if (remoteConnection.getCount() > 0) {
			remoteConnection.close();
			remoteConnection = new RemoteConnection(panelId);
			((RemotePannelFragment) fragments.get(index)).setRemote(remoteConnection.getRemote(0));
		}
	}

	/**
	 * Registered through the indicator in onCreate, which passes on the pager's page changes.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			updateGestureVisibility();
			// The position indexes both userRemotes and fragments.
			Userremote ur = (Userremote) userRemotes.get(position);
			setTitleText(ur.name);
			currentIndex = position;
			panelId = ur._id;
			// A parse failure is caught and ignored, so remoteCodeJson keeps the table that was
			// set before.
			try {
				// the shown remote's code table, for sendIrCode
				RemotePannelFragment.remoteCodeJson = new JSONObject(ur.json);
			} catch (Exception e) {
			}
			currentFragment = (RemotePannelFragment) fragments.get(currentIndex);
			// The new page is deactivated until the connection has been switched on the background
			// thread, then reactivated there. Each switch keeps the page it was started for, and
			// switches run one after another, so the last page selected ends with its remote.
			currentFragment.setActive(false);
			// Copied into finals so the queued task keeps this selection's id and page even if
			// later selections change panelId.
			final int switchPanelId = panelId;
			final int switchIndex = position;

			class SwitchRunnable implements Runnable {
				@Override
				public void run() {
					switchRemote(switchPanelId, switchIndex);
					((RemotePannelFragment) fragments.get(switchIndex)).setActive(true);
				}
			}

			// The single-thread executor runs tasks in the order they are submitted.
			switchExecutor.execute(new SwitchRunnable());

		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

	/**
	 * Names over 7 characters use 18 (setTextSize(float) means sp), e.g. "Living room TV" with 14
	 * characters; shorter ones get back the layout's size, which was saved in pixels, hence
	 * COMPLEX_UNIT_PX.
	 */
	public void setTitleText(String text) {
		if (text.length() > 7) {
			titleView.setTextSize(18);
		} else {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		}
		titleView.setText(text);
	}

	/**
	 * Returns the package's versionName, or an empty string when the lookup throws.
	 */
	public String getAppVersion() {
		String version = "";
		try {
			PackageInfo pkinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pkinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * The back button returns to RemoteMainFragmentActivity with a fade and finishes this
	 * activity.
	 */
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.back:
			ActivityLauncher launcher = new ActivityLauncher(RemotePannelMainActivity.this,
					RemoteMainFragmentActivity.class);
			launcher.setTransition(ActivityLauncher.TRANSITION_FADE);
			launcher.startAndFinish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_pannel_main);

		// A screenPORTRAIT setting of 0 turns the screen to reverse portrait.
		if (ContextWrap.getSettings().screenPORTRAIT == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}

		getWindow().getDecorView().setBackgroundColor(Color.BLACK);
		// The extra key is read as "whitch", spelled that way.
		whichSource = getIntent().getIntExtra("whitch", 0);
		panelId = getIntent().getIntExtra("_id", 0);
		savedId = getIntent().getIntExtra("_id", 0);
		saveFlag = getIntent().getIntExtra("issave", 0);
		uid = getIntent().getIntExtra("uid", 0);
		// Opened for the intent's panel before the pages exist; it is handed to the starting page
		// near the end of onCreate.
		remoteConnection = new RemoteConnection(panelId);

		userRemotes = SqlHelper.readFromDb(Userremote.class, null, null, null, "sort asc");

		gestureButton = (Button) findViewById(R.id.btn_pannel_gesture);
		gestureButton.setOnClickListener(gestureListener);
		
		titleView = (TextView) findViewById(R.id.title);
		titleTextSize = titleView.getTextSize();
		
		fragments = new ArrayList<Fragment>();
		if (userRemotes != null) {
			for (int i = 0; i < userRemotes.size(); i++) {
				Userremote userRemote = (Userremote) userRemotes.get(i);
				// Remembers the position of the row matching the intent's panel id as the starting
				// page.
				if (userRemote._id == panelId) {
					currentIndex = i;
				}
				Remoteinfo remoteInfo = null;
				// Only rows with did 1 or 3 look up a Remoteinfo: by cgid when rtype is 1,
				// otherwise by rid, and only the first row found is used.
				if (userRemote.did == 1 || userRemote.did == 3) {

					List<Base> remoteInfoRows = null;

					if (userRemote.rtype == 1) {
						remoteInfoRows = SqlHelper.readFromDb(Remoteinfo.class, "cgid=?",
								new String[] { String.valueOf(userRemote.rid) }, null, "cgid ASC");
					} else {
						remoteInfoRows = SqlHelper.readFromDb(Remoteinfo.class, "rid=?",
								new String[] { String.valueOf(userRemote.rid) }, null, "rid ASC");
					}

					if (remoteInfoRows != null) {
						remoteInfo = (Remoteinfo) remoteInfoRows.get(0);
					}
				}

				if (remoteInfo != null) {
					// bid 5 with did 1 gets a flagged fragment, and the two listed bid values with
					// did 3 get a BESTV page; every other row goes through newInstanceByKind.
					if (remoteInfo.bid == 5 && userRemote.did == 1) {
						fragments.add(RemotePannelFragment.newInstanceWithFlag(userRemote._id,
								userRemote.did, true));
						continue;
					} else if ((remoteInfo.bid == 8000827 || remoteInfo.bid == 8000828)
							&& userRemote.did == 3) {
						fragments.add(RemotePannelFragment.newInstanceWithName(userRemote._id,
								userRemote.did, "BESTV"));
						continue;
					}
				}
				RemotePannelFragment fragment = RemotePannelFragment.newInstanceByKind(
						userRemote._id, userRemote.did);
				try {
					// Every pass that reaches here parses the intent panel's json again, so after
					// the loop the static table holds the starting panel's codes.
					if (panelId != 0) {
						Userremote panelRemote = Userremote.getUserremoteByUid(panelId);
						if (panelRemote.json != null) {
							// shared by all fragments through a static field
							RemotePannelFragment.remoteCodeJson = new JSONObject(panelRemote.json);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				fragments.add(fragment);
			}
		}
		pagerAdapter = new PannelPagerAdapter(getSupportFragmentManager(), fragments);
		pagerAdapter.setPageCount(fragments.size());
		viewPager = (ViewPager) findViewById(R.id.pager);
		// Keeps two pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentIndex);

		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		indicator.setCurrentItem(currentIndex);
		indicator.setOnPageChangeListener(pageListener);

		// The pager and indicator were moved to currentIndex before the listener was attached, so
		// onPageSelected did not run; the starting page's title, button, remote and active state
		// are set here instead.
		Userremote ur = (Userremote) userRemotes.get(currentIndex);
		setTitleText(ur.name);
		updateGestureVisibility();

		currentFragment = (RemotePannelFragment) fragments.get(currentIndex);
		// The starting page gets its remote directly, without a background switch.
		currentFragment.setRemote(remoteConnection.getRemote(0));
		currentFragment.setActive(true);
		// Pages whose row has did 2 also refresh their AC page.
		if (((Userremote) userRemotes.get(currentIndex)).did == 2) {
			currentFragment.refreshAcPage();
		}
		// Added to the shared activity stack and removed again in onDestroy.
		ActivityStack.getInstance().activities.add(this);
		initBanner();
		showFeedbackDialog();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().activities.remove(this);
		// The connection opened in onCreate or switchRemote is closed with the activity, after
		// any switch still queued.
		switchExecutor.execute(new Runnable() {
			@Override
			public void run() {
				remoteConnection.close();
			}
		});
		// shutdown still runs the queued tasks, including the close above, but accepts no new
		// ones.
		switchExecutor.shutdown();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back starts the same fade return as onClicked and then reaches the break of the default
		// case; the method always returns false.
		case KeyEvent.KEYCODE_HOME:
			break;
		case KeyEvent.KEYCODE_BACK:
			ActivityLauncher launcher = new ActivityLauncher(RemotePannelMainActivity.this,
					RemoteMainFragmentActivity.class);
			launcher.setTransition(ActivityLauncher.TRANSITION_FADE);
			launcher.startAndFinish();
		case KeyEvent.KEYCODE_SEARCH:
		default:
			break;
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Analytics page tracking runs only when GlobalVar.useUmeng is set.
		if (GlobalVar.useUmeng) {
			MobclickAgent.onPause(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (GlobalVar.useUmeng) {
			MobclickAgent.onResume(this);
		}
		// 检测packname是否为第一次启动程序
		if (!isFirstStart()) {
			// Reloads the rows but leaves the fragments built in onCreate unchanged.
			userRemotes = SqlHelper.readFromDb(Userremote.class, null, null, null, "sort asc");
		} else {
			// 创建引导页面
			if (userRemotes.size() > 1) {
				addOverlayView();
				recordStart();
			}
		}
		SharedPreferences sp = getSharedPreferences("remotePannel",MODE_PRIVATE);
		String fromString = sp.getString("fromWhere", "");
		// "list" slides the content up; any other value, including none, scales it in on a black
		// background.
		if(fromString.equals("list")){
			getWindow().getDecorView().findViewById(android.R.id.content).startAnimation(AnimationUtils.loadAnimation(this, R.anim.trans_come_to_up));
		}else{
			getWindow().getDecorView().setBackgroundColor(Color.BLACK);
			getWindow().getDecorView().findViewById(android.R.id.content).startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_translate_fast));
		}
		// Without a save flag of 1, savedId comes from the "_id" preference; with flag 1 and a
		// non-zero uid, the page whose id equals uid is selected, e.g. uid 12 on the row at index
		// 2 gives currentIndex 2.
		if(saveFlag != 1){
			savedId = sp.getInt("_id", 0);
		}else if(uid != 0){
			savedId = uid;
			if (userRemotes != null) {
				for (int i = 0; i < userRemotes.size(); i++) {
					Userremote userRemote = (Userremote) userRemotes.get(i);
					if (userRemote._id == savedId) {
						currentIndex = i;
						indicator.setCurrentItem(currentIndex);
						// A matching row with did 3 also opens its SmallPanel.
						if(userRemote.did == 3){
							new SmallPanel(this, savedId).openPanel();
						}
						// Cleared only when a row matches, so a missing uid leaves the flag set
						// for the next resume.
						saveFlag = 0 ;
					}
				}
			}

		}
	}
}
