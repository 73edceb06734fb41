/*
 * Lets the user try the infrared code sets stored for one device type and brand, one candidate at
 * a time, and save the one that works. onCreate reads the intent extras, then loadData fills the
 * candidate list from the database, sets the title and buttons, and setupFragments binds a single
 * panel fragment to a RemoteConnection for the first candidate. Each tap on the change button asks
 * DialogHelper for the code after remoteId, moves to the next candidate, rebuilds the session on a
 * worker thread and slides the panel. Static fields share the latest code JSON and brand name with
 * callbacks and with RemotePannelFragment. saveRemote inserts the chosen remote, links it to the
 * row whose _id is the uid extra, and opens the main screen.
 */
package com.sytavan.kt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hojy.hremotelib.AirRemoteStatus;
import com.umeng.analytics.MobclickAgent;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Airstatus;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.Brand;
import com.sysatix.hremote.data.sql.model.Device;
import com.sysatix.hremote.data.sql.model.Operator;
import com.sysatix.hremote.data.sql.model.Remoteinfo;
import com.sysatix.hremote.data.sql.model.Userremote;
import com.sysatix.hremote.util.ActivityLauncher;
import com.sysatix.hremote.util.DialogHelper;
import com.sysatix.hremote.util.InfraredHelper;
import com.sysatix.hremote.util.RemoteConnection;
import com.sysatix.hremote.views.ActivityStack;
import com.sysatix.hremote.views.RemoteSampleActivity;
import com.sysatix.hremote.views.remote.PannelPagerAdapter;
import com.yaokongqikfx.ll.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RemotePannelPairActivity extends RemoteSampleActivity {

	/**
	 * Listener with no actions, used for the back button's slide; onClicked calls finish() right
	 * after starting it, so nothing needs to happen when it ends.
	 */
	class EmptyAnimationListener implements Animation.AnimationListener {
		public void onAnimationEnd(Animation animation) {

		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationStart(Animation animation) {

		}
	}

	private TextView titleView;
	private ImageView tipView;

	private ImageView bannerView;

	private Button changeButton;
	private Button confirmButton;
	private Button confirmButton1;
	/**
	 * Replaced by RemoteReloadRunnable on a worker thread and read on the UI thread, so volatile
	 * makes the new reference visible to both.
	 */
	private volatile RemoteConnection remoteSession = null;
	/**
	 * From the "did" extra; setupFragments maps 1 to a TV panel, 2 to AC, 3 to a set-top box panel
	 * and 5 to a DSLR panel, and 3 and 5 use rid-based sessions instead of cgid-based ones.
	 */
	private int deviceType = 0;
	private int brandId = 0;
	private int presetRid = 0;
	private int userId = 0;
	private int savedUid = 0;
	/**
	 * Size of remoteInfos, refreshed in refreshButtons; the upper bound for currentIndex.
	 */
	private int remoteCount = 0;
	private int fragmentIndex = 0;
	/**
	 * One-based position in remoteInfos; the candidate in use is always
	 * remoteInfos.get(currentIndex - 1).
	 */
	private int currentIndex = 1;
	/**
	 * Set on the first save so a second tap on a confirm button does not insert the remote twice.
	 */
	private boolean isSaved = false;
	private Userremote userRemote = new Userremote();
	private ArrayList<Fragment> fragments;
	private RemotePannelFragment currentFragment;
	private List remoteInfos;
	/**
	 * Value of the "input_switch" extra; 2 means the intent named one preset rid, so only that row
	 * is loaded and no search is offered.
	 */
	private int inputSwitch = 0;
	/**
	 * Context passed to DialogHelper.requestCodes from callbacks; set in onCreate and onResume,
	 * cleared in onDestroy.
	 */
	private static RemotePannelPairActivity activityInstance;
	/**
	 * Id of the last code returned by InfraredHelper; requestCodes is given it to get the
	 * following code, and 0 starts again from the first.
	 */
	public static int remoteId = 0;
	public static String brandName;
	/**
	 * Last code JSON received; saveRemote stores its text in Userremote.json for cgid-based
	 * remotes.
	 */
	public static JSONObject remoteJson;

	public static boolean isPairing = false;

	public static int initialStep = 1;

	public static int maxStep = 20;

	public static boolean isDebug = false;

	/**
	 * Called from loadData and again when the test callback delivers a new list, so remoteInfos
	 * must not be null. With one candidate, e.g. size 1, there is nothing to switch to: change and
	 * confirm are hidden and only confirm1 stays.
	 */
	public void refreshButtons() {
		remoteCount = remoteInfos.size();

		if (remoteCount < 2) {
			changeButton.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
			confirmButton1.setVisibility(View.VISIBLE);
			DialogHelper.setFeedbackPending(true);
		}
		updateTitle(currentIndex, remoteCount);
		// A fresh listener is attached on each call; PairClickListener keeps no state of its own,
		// so replacing it loses nothing.
		changeButton.setOnClickListener(new PairClickListener());
	}

	/**
	 * The stored flag is false until the first run writes true, so the tip is shown only on that
	 * first run and hidden at once afterwards; tapping it also hides it.
	 */
	private void initTipView() {
		tipView = (ImageView) findViewById(R.id.check_button_tip);
		SharedPreferences prefs = getSharedPreferences("kongtiao", MODE_PRIVATE);
		boolean isFirst = prefs.getBoolean("isFirstStart", false);
		if (!isFirst) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isFirstStart", true);
			editor.apply();
		} else {
			tipView.setVisibility(View.GONE);
		}
		// Keeps the tip drawn above the pager and buttons.
		tipView.bringToFront();
		tipView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tipView.setVisibility(View.GONE);

			}
		});
	}

	/**
	 * Resolves the title name and candidate list for the device type and brand, then builds
	 * buttons, fragment and tip in that order. The buttons must be found before refreshButtons
	 * runs, and setupFragments reads remoteInfos.get(0), so the list needs at least one row.
	 */
	private void loadData() {
		titleView = (TextView) findViewById(R.id.title);
		savedUid = userId;
		isSaved = false;
		currentIndex = 1;
		changeButton = (Button) findViewById(R.id.btn_change);
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton1 = (Button) findViewById(R.id.confirm1);
		List device = SqlHelper.readFromDb(Device.class, "did=?", new String[] { String.valueOf(deviceType) }, null,
				"did asc");
		if (device != null && device.size() > 0) {
			// The name starts as the device name and later gets the brand prefixed, e.g. brand "X"
			// and device "TV" give "XTV"; type 3 replaces it with the operator name instead.
			userRemote.name = ((Device) device.get(0)).name;
			userRemote.icon = ((Device) device.get(0)).icon;
		}
		List brand;
		if ((deviceType == 3) || (deviceType == 5)) {
			if (deviceType == 3) {
				brand = SqlHelper.readFromDb(Operator.class, "bid=?", new String[] { String.valueOf(brandId) }, null,
						"bid asc");
				if ((brand != null) && (brand.size() > 0)) {
					userRemote.name = ((Operator) brand.get(0)).operators;
				}
				// Types 3 and 5 load every row for the device and brand, grouped by bid; their
				// sessions are built from rid.
				remoteInfos = SqlHelper.readFromDb(Remoteinfo.class, "did=? and bid=?", new String[] {
						String.valueOf(deviceType), String.valueOf(brandId) }, "bid", "bid asc");
			} else if (deviceType == 5) {
				List<Base> tmp = SqlHelper.readFromDb(Brand.class, "bid=?", new String[] { String.valueOf(brandId) },
						null, "bid asc");
				if ((tmp != null) && (tmp.size() > 0)) {
					userRemote.name = ((Brand) tmp.get(0)).name + userRemote.name;
				}
				remoteInfos = SqlHelper.readFromDb(Remoteinfo.class, "did=? and bid=?", new String[] {
						String.valueOf(deviceType), String.valueOf(brandId) }, "bid", "bid asc");
			}
		} else {
			brand = SqlHelper.readFromDb(Brand.class, "bid=?", new String[] { String.valueOf(brandId) }, null,
					"bid asc");
			if ((brand != null) && (brand.size() > 0)) {
				userRemote.name = ((Brand) brand.get(0)).name + userRemote.name;
			}
			Log.e("kongtiao-input_switch", inputSwitch + "");

			// In preset mode the list holds just the row with the rid from the intent.
			if (inputSwitch == 2) {
				remoteInfos = SqlHelper.readFromDb(Remoteinfo.class, "rid=?", new String[] { String.valueOf(presetRid) },
						null, "rid asc");

			} else {
				// Runs when testNext hands back a list in msg.obj: it replaces the candidates,
				// updates count and title, records brandName, then asks for the brand's code after
				// id 0. Only list, count and title change here; the session from setupFragments
				// stays on the first row until the change button reloads it.
				Handler.Callback bidcallback = new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						if ((msg != null) && (msg.obj != null)) {
							remoteInfos = (List) msg.obj;
							refreshButtons();
							brandName = Brand.getBrand(brandId).name;

							Handler.Callback jsoncallback = new Handler.Callback() {

								@Override
								public boolean handleMessage(Message msg) {
									if (msg != null) {
										// The message only signals completion; the code itself is
										// read from InfraredHelper.lastResult and copied to
										// remoteId, remoteJson and the fragment's static
										// remoteCodeJson.
										JSONObject json = InfraredHelper.lastResult;
										if (json != null) {
											remoteId = json.optInt("id");
											remoteJson = json;
											RemotePannelFragment.remoteCodeJson = json;
										}
									}
									return false;
								}
							};
							DialogHelper.requestCodes(activityInstance, brandName, 0, jsoncallback);
						}
						return false;
					}
				};

				// Read synchronously so setupFragments has candidates at once; only rows with cgid
				// above 100 are used, grouped by cgid.
				remoteInfos = SqlHelper.readFromDb(Remoteinfo.class, "did=? and bid=? and cgid>100", new String[] {
						String.valueOf(deviceType), String.valueOf(brandId) }, "cgid", "cgid asc");

				// Same query, also given this activity and bidcallback, which swaps in the list it
				// receives.
				SqlHelper.testNext(Remoteinfo.class, "did=? and bid=? and cgid>100", new String[] {
						String.valueOf(deviceType), String.valueOf(brandId) }, "cgid", "cgid asc", deviceType, brandId,
						this, bidcallback);

			}

		}

		refreshButtons();
		setupFragments();
		initTipView();
	}

	/**
	 * Handles the change button. Clicks are ignored while the fragment is inactive, which
	 * onSendFinished sets until the new session is ready, and the button stays disabled until the
	 * slide ends.
	 */
	class PairClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if (currentFragment.isActive()) {
				changeButton.setEnabled(false);
				String tip = null;
				// tip only marks whether the last candidate was reached; the toast later shows
				// lastCodeText.
				final String lastCodeText = getString(R.string.lastcode);
				// Example with remoteCount 3: index 2 becomes 3, equal to the count, so the
				// last-code toast is queued; index 3 wraps to 1 with remoteId reset.
				if (currentIndex < remoteCount) {
					currentIndex++;
					if (currentIndex == remoteCount) {
						tip = getString(R.string.lastcode);

						DialogHelper.setFeedbackPending(true);

					}
				} else {
					// Back at the first candidate, whose code is again the first one after id 0.
					currentIndex = 1;
					remoteId = 0;
				}
				final String finalTip = tip;

				// May be delivered off the UI thread, so it stores the code and then posts
				// onSendFinished to the main looper for the view work.
				Handler.Callback callback = new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						JSONObject json = InfraredHelper.lastResult;
						if (json != null) {
							remoteId = json.optInt("id");
							remoteJson = json;
							RemotePannelFragment.remoteCodeJson = json;
						}
						Handler handler = new Handler(getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								onSendFinished(finalTip, lastCodeText);
							}
						});
						return false;
					}
				};
				// Passing remoteId makes successive taps walk through the brand's codes, each
				// reply supplying the id for the next request.
				DialogHelper.requestCodes(activityInstance, brandName, remoteId, callback);
			}
		}

		/**
		 * Deactivates the fragment, reloads the session in the background, updates the title and
		 * slides the current page. AC slides take 500 ms, and the change button is re-enabled when
		 * the slide ends.
		 */
		public void onSendFinished(String tip, final String lastCodeText) {
			currentFragment.setActive(false);
			final Thread t = new Thread(new RemoteReloadRunnable());
			t.start();

			updateTitle(currentIndex, remoteCount);
			Animation transLeft = AnimationUtils.loadAnimation(RemotePannelPairActivity.this, R.anim.trans_come_to_left);
			if (currentFragment.pannelType.equals("AC")) {
				transLeft.setDuration(500);
			}
			transLeft.setAnimationListener(new ButtonAnimationListener());
			View currentView = viewPager.getChildAt(0);
			if (currentView != null) {
				currentView.startAnimation(transLeft);
			}
			if (tip != null) {
				// onSendFinished runs from the main-looper post, so this Handler is bound to the
				// UI thread and the toast appears 500 ms later.
				Handler handler = new Handler();
				handler.postDelayed(new ToastRunnable(lastCodeText), 500);
			}
		}

		class ToastRunnable implements Runnable {
			private final String message;

			ToastRunnable(String message) {
				this.message = message;
			}

			@Override
			public void run() {
				Toast.makeText(RemotePannelPairActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Disconnects the old session only when it has connections, then opens one for the current
		 * candidate: rid in mode 0 for types 3 and 5, cgid in mode 1 otherwise. Setting the
		 * fragment active again re-enables change clicks.
		 */
		class RemoteReloadRunnable implements Runnable {
			public void run() {
				if (remoteSession.getCount() > 0) {
					remoteSession.disconnect();
				}
				Remoteinfo info = (Remoteinfo) remoteInfos.get(currentIndex - 1);
				if (deviceType == 3 || deviceType == 5) {
					remoteSession = new RemoteConnection(info.rid, 0);
				} else {
					remoteSession = new RemoteConnection(info.cgid, 1);
				}
				currentFragment.setRemote(remoteSession.getStatus(0));
				Log.i("setRemote", "!!!!!!!");
				currentFragment.setActive(true);
			}
		}

		/**
		 * Re-enables the change button once the slide ends; AC panels also redraw from the new
		 * session's state.
		 */
		class ButtonAnimationListener implements Animation.AnimationListener {
			public void onAnimationEnd(Animation animation) {
				changeButton.setEnabled(true);
				if (currentFragment.pannelType.equals("AC")) {
					currentFragment.refreshAcPage();

				}
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		}
	}

	/**
	 * Types 3 and 5 show the bare name; others add the position, e.g. "XTV" at 2 of 5 gives
	 * "XTV(2/5)". That is 8 characters, over 7, so the text is set to 18.
	 */
	private void updateTitle(int currentIndex, int total) {
		String name = "";
		if ((deviceType == 3) || (deviceType == 5)) {
			name = userRemote.name;
		} else {
			name = userRemote.name + "(" + currentIndex + "/" + total + ")";
		}
		if (name.length() > 7) {
			titleView.setTextSize(18.0f);
		}
		titleView.setText(name);
	}

	/**
	 * Opens the session for the first candidate and creates one panel fragment chosen by device
	 * type. Preset mode also uses rid in mode 0, matching how saveRemote stores it.
	 */
	private void setupFragments() {
		Remoteinfo info = (Remoteinfo) remoteInfos.get(0);

		if ((deviceType == 3) || (deviceType == 5) || inputSwitch == 2) {
			remoteSession = new RemoteConnection(info.rid, 0);
		} else {
			remoteSession = new RemoteConnection(info.cgid, 1);
		}
		fragments = new ArrayList();

		switch (deviceType) {

		case 1:
			// Brand id 5 gets the "TCLTV" panel; every other TV brand gets "TV".
			if (brandId != 5) {
				fragments.add(RemotePannelFragment.newInstanceByType("TV"));
			} else
				fragments.add(RemotePannelFragment.newInstanceByType("TCLTV"));
			break;

		case 2:
			fragments.add(RemotePannelFragment.newInstanceByType("AC"));
			break;
		case 3:// 机顶盒
			// These two brand ids get the "BESTVPAIRBOX" panel; other set-top boxes use "PAIRBOX".
			if ((brandId == 8000827) || (brandId == 8000828)) {
				fragments.add(RemotePannelFragment.newInstanceByType("BESTVPAIRBOX"));
			} else
				fragments.add(RemotePannelFragment.newInstanceByType("PAIRBOX"));
			break;
		case 5:// 单反相机
			fragments.add(RemotePannelFragment.newInstanceByType("DSLR"));
			break;
		default:
			break;
		}

		pagerAdapter = new PannelPagerAdapter(getSupportFragmentManager(), fragments);
		pagerAdapter.setPageCount(fragments.size());
		viewPager = (ViewPager) findViewById(R.id.pager);
		// The adapter is given exactly fragments.size() pages.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pagerAdapter);
		currentFragment = ((RemotePannelFragment) fragments.get(fragmentIndex));
		// The fragment gets status 0 of the new session and is made active, which lets the change
		// button work.
		currentFragment.setRemote(remoteSession.getStatus(0));
		currentFragment.setActive(true);

		pagerAdapter.notifyChanged();
	}

	/**
	 * activityInstance is set before loadData because the callbacks started there pass it to
	 * DialogHelper. Extras are read before loadData, which depends on them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance = this;
		setContentView(R.layout.remote_pannel_pair);

		// A screenPORTRAIT setting of 0 selects reverse portrait.
		if (ContextWrap.getSettings().screenPORTRAIT == 0)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

		// Registering here lets finishActivitys scan the open activities; onDestroy removes this
		// entry.
		ActivityStack.getInstance().activities.add(this);
		Intent intent = getIntent();
		inputSwitch = intent.getIntExtra("input_switch", 0);
		deviceType = intent.getIntExtra("did", 0);
		brandId = intent.getIntExtra("bid", 0);
		if (inputSwitch == 2) {
			findViewById(R.id.search).setVisibility(View.GONE);
			presetRid = intent.getIntExtra("rid", 0);
		} else {
			userId = intent.getIntExtra("uid", 0);
			if (GlobalVar.SEARCH_SWITCH)
				findViewById(R.id.search).setVisibility(View.VISIBLE);

		}
		loadData();

		ImageView closeBannerButton = (ImageView) findViewById(R.id.closeBannerButton);
		bannerView = (ImageView) findViewById(R.id.bannerAd);
	}

	/**
	 * Back starts a slide and finishes at once; both confirm buttons save and then finish. Search
	 * opens RemoteSearchList with the same bid and did and returns without finishing; any other
	 * view, including search while SEARCH_SWITCH is off, just finishes.
	 */
	public void onClicked(View view) {
		int id = view.getId();
		if (id == R.id.back) {
			Animation transLeft = AnimationUtils.loadAnimation(this, R.anim.trans_come_to_left);
			transLeft.setDuration(500);
			transLeft.setFillAfter(true);
			transLeft.setAnimationListener(new EmptyAnimationListener());
			viewPager.getChildAt(0).startAnimation(transLeft);
		} else if (id == R.id.confirm) {
			saveRemote();
		} else if (id == R.id.confirm1) {
			saveRemote();
		} else if (id == R.id.search && GlobalVar.SEARCH_SWITCH) {
			ActivityLauncher searchLauncher = new ActivityLauncher(this, RemoteSearchList.class);
			searchLauncher.putExtra("bid", brandId);
			searchLauncher.putExtra("did", deviceType);
			searchLauncher.start();
			return;
		}
		finish();
	}

	/**
	 * Saves the candidate at currentIndex as a new Userremote row and opens the main screen.
	 * isSaved is set before any work, so a failed save is not retried from this screen.
	 */
	private void saveRemote() {
		if (!isSaved) {
			isSaved = true;
			ActivityLauncher al = null;
			// Devices older than Honeycomb open RemoteMainFragmentActivity; others open
			// RemotePannelMainActivity and ask it to show a dialog.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				al = new ActivityLauncher(this, RemoteMainFragmentActivity.class);
			} else {
				al = new ActivityLauncher(this, RemotePannelMainActivity.class);
				al.putExtra("key_save_need_show_dialog", true);
			}

			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			progressBar.setVisibility(View.VISIBLE);
			Remoteinfo info = (Remoteinfo) remoteInfos.get(currentIndex - 1);

			// rid-based remotes: types 3 and 5 and the preset case, stored with rtype 0. Every
			// step here shares one try, so any exception skips the rest, navigation included.
			if ((deviceType == 3) || (deviceType == 5) || (inputSwitch == 2)) {
				userRemote.rid = info.rid;
				userRemote.rtype = 0;
				userRemote.did = deviceType;
				userRemote.tvid = 0;
				List saveList = new ArrayList();
				saveList.add(userRemote);
				try {
					SqlHelper.insertToDb(saveList);
					// The new row is taken as the last one by _id. Example: rows 1, 4, 7 after
					// insert give 7; with userId 4, row 4 gets tvid 7, and row 7 gets sort 7 and
					// is passed as the "_id" extra.
					List userRemotes = SqlHelper.readFromDb(Userremote.class, null, null, null, "_id ASC");
					saveList = new ArrayList();
					for (int i = 0; i < userRemotes.size(); i++) {
						Userremote ur = (Userremote) userRemotes.get(i);
						if (ur._id == userId) {
							ur.tvid = ((Userremote) userRemotes.get(userRemotes.size() - 1))._id;
							saveList.add(ur);
						}
					}
					Userremote ur = (Userremote) userRemotes.get(userRemotes.size() - 1);
					ur.sort = ur._id;
					al.putExtra("_id", ur._id);
					saveList.add(ur);
					SqlHelper.updateDb(saveList);
					if (deviceType == 2) {
						ArrayList airstatuss = new ArrayList();
						// AC remotes also store the session's current power, mode, swing, speed
						// and temperature, keyed by the new row's _id.
						AirRemoteStatus status = remoteSession.getStatus(0).getAirStatus();

						Airstatus airstatus = new Airstatus();
						airstatus.onoff = status.powerStatus;
						airstatus.mode = status.airMode;
						airstatus.direction = status.swingPosition;
						airstatus.speed = status.windySpeed;
						airstatus.swing = status.airSwing;
						airstatus.temperature = status.airTemperature;
						airstatus.uid = ur._id;

						airstatuss.add(airstatus);
						SqlHelper.insertToDb(airstatuss);
					}
					finishActivitys();
					if (GlobalVar.useUmeng) {
						HashMap<String, String> eventAttrs = new HashMap<>();
						eventAttrs.put("remotebrand ", userRemote.name);
						if (deviceType == 1) {
							MobclickAgent.onEvent(this, "addtv", eventAttrs);
						} else if (deviceType != 2) {
							if (deviceType == 3) {
								MobclickAgent.onEvent(this, "addbox", eventAttrs);
							} else if (deviceType == 5) {
								MobclickAgent.onEvent(this, "addcdslr", eventAttrs);
							}
						} else {
							MobclickAgent.onEvent(this, "addac", eventAttrs);
						}
					}
					Toast.makeText(this, R.string.hasSave, Toast.LENGTH_SHORT).show();
					al.putExtra("whitch", 0);
					al.putExtra("issave", 1);
					al.putExtra("uid", userId);
					al.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// cgid-based remotes, stored with rtype 1 and the last code JSON; an empty object
				// is stored when no code was received.
				userRemote.rid = info.cgid;
				userRemote.rtype = 1;
				userRemote.did = deviceType;
				userRemote.tvid = 0;
				if (remoteJson == null) {
					remoteJson = new JSONObject();
				}
				userRemote.json = remoteJson.toString();
				List saveList = new ArrayList();
				saveList.add(userRemote);
				// Without the new row nothing is saved: the last existing row would be taken for it.
				// Each later database step fails on its own; the toast and navigation still run
				// after an exception.
				try {
					SqlHelper.insertToDb(saveList);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				List userRemotes = SqlHelper.readFromDb(Userremote.class, null, null, null, "_id ASC");
				if ((userRemotes != null) && (userRemotes.size() > 0)) {
					saveList = new ArrayList();
					for (int i = 0; i < userRemotes.size(); i++) {
						Userremote userremote = (Userremote) userRemotes.get(i);
						if (userremote._id == userId) {
							userremote.tvid = ((Userremote) userRemotes.get(userRemotes.size() - 1))._id;
							saveList.add(userremote);
						}
					}
					Userremote userremote = (Userremote) userRemotes.get(userRemotes.size() - 1);
					userremote.sort = userremote._id;
					al.putExtra("_id", userremote._id);
					saveList.add(userremote);
					try {
						SqlHelper.updateDb(saveList);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (deviceType == 2) {
						List airstatuss = new ArrayList();
						AirRemoteStatus status = remoteSession.getStatus(0).getAirStatus();
						Airstatus airstatus = new Airstatus();
						airstatus.onoff = status.powerStatus;
						airstatus.mode = status.airMode;
						airstatus.direction = status.swingPosition;
						airstatus.speed = status.windySpeed;
						airstatus.swing = status.airSwing;
						airstatus.temperature = status.airTemperature;
						airstatus.uid = userremote._id;

						airstatuss.add(airstatus);
						try {
							SqlHelper.insertToDb(airstatuss);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				finishActivitys();
				if (GlobalVar.useUmeng) {
					HashMap<String, String> eventAttrs = new HashMap<>();
					eventAttrs.put("remotebrand ", userRemote.name);
					if (deviceType == 1) {
						MobclickAgent.onEvent(this, "addtv", eventAttrs);
					} else if (deviceType != 2) {
						if (deviceType == 3) {
							MobclickAgent.onEvent(this, "addbox", eventAttrs);
						} else if (deviceType == 5) {
							MobclickAgent.onEvent(this, "addcdslr", eventAttrs);
						}
					} else {
						MobclickAgent.onEvent(this, "addac", eventAttrs);
					}
				}
				Toast.makeText(this, R.string.hasSave, Toast.LENGTH_SHORT).show();
				al.putExtra("whitch", 0);
				al.putExtra("issave", 1);
				al.putExtra("uid", userId);
				al.start();
			}
		}

	}

	/**
	 * Finishes every registered activity whose simple class name is RemoteDeviceListActivity or
	 * RemoteSearchList; the list is only read here.
	 */
	private void finishActivitys() {
		ActivityStack stack = ActivityStack.getInstance();
		for (int i = 0; i < stack.activities.size(); i++) {
			if (stack.activities.get(i).getClass().getSimpleName().equals("RemoteDeviceListActivity"))
				stack.activities.get(i).finish();

			if (stack.activities.get(i).getClass().getSimpleName().equals("RemoteSearchList"))
				stack.activities.get(i).finish();
		}
	}

	/**
	 * Releases the open remote session when the activity is destroyed, and the references to it.
	 */
	protected void onDestroy() {
		// Same guard as the reload: disconnect only when the session holds connections.
		if (remoteSession.getCount() > 0) {
			remoteSession.disconnect();
		}
		// Removing the entry keeps finishActivitys from reaching a destroyed activity.
		ActivityStack.getInstance().activities.remove(this);
		// A later screen sets its own; this one must not keep the destroyed activity alive.
		if (activityInstance == this) {
			activityInstance = null;
		}
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();

		// Paired with MobclickAgent.onResume in onResume, both only when Umeng is enabled.
		if (GlobalVar.useUmeng)
			MobclickAgent.onPause(this);
	}

	public void onResume() {
		// Restores the static reference if another instance's onDestroy cleared it, e.g. after a
		// second instance of this screen was opened and then closed.
		if (activityInstance == null) {
			activityInstance = this;
		}
		super.onResume();
		if (GlobalVar.useUmeng)
			MobclickAgent.onResume(this);
	}
}
