/*
 * Shows the settings screen and writes each change through ContextWrap.updateSetting. bindViews,
 * called from onCreateView, finds the views, applies the stored settings to them and attaches the
 * listeners. SwitchCheckListener stores toggle changes, PortraitToggleListener cycles the screen
 * orientation setting, and updateLib copies the bundled library again on a background thread. The
 * initialized field is shared by bindViews and SwitchCheckListener to keep the vibration off while
 * stored values are applied.
 */
package com.sytavan.kt;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hojy.hremotelib.MultiRemote;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.data.Settings;
import com.sysatix.hremote.data.sql.model.SystemMessage;
import com.sysatix.hremote.lib.LibraryCopier;
import com.sysatix.hremote.system.RotationHelper;
import com.sysatix.hremote.util.DatabaseBackup;
import com.sysatix.hremote.util.FeedbackHelper;
import com.sysatix.hremote.views.ActivityStack;
import com.sysatix.hremote.views.BaseActivity;
import com.sysatix.hremote.views.remote.RemoteFragment;
import com.yaokongqikfx.ll.R;

public class RemoteSettingFragment extends RemoteFragment {

	private ViewGroup rootView;
	private ProgressBar progressBar;
	private Button updateLibButton;

	private TextView updateTimeText;

	/** Copies the bundled library again as the first start does; the user's remotes are kept. */
	public void updateLib() {
		// The button stays disabled until the posted UI step at the end enables it again, so a
		// second tap cannot start another copy in the meantime.
		progressBar.setVisibility(View.VISIBLE);
		updateLibButton.setEnabled(false);
		// The context is read here, on the UI thread, and captured by the worker.
		final Context context = getActivity().getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DatabaseBackup backup = new DatabaseBackup(context);
					backup.backup();
					// The kept rows go back even when the copy fails partway.
					try {
						new LibraryCopier(context).copyLibrary();
					} finally {
						backup.restore();
					}
					// The version settings are written only when backup, copy and restore all
					// succeed; any exception skips them and is printed.
					ContextWrap.updateSetting("versionlib", GlobalVar.HREMOTE_LIB_VESION);
					ContextWrap.updateSetting("versionname", "ykq");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Views may only be touched on the UI thread, so the final step is posted through
				// the progress bar. It runs whether or not the update worked, and shows the stored
				// version text again.
				progressBar.post(new Runnable() {
					@Override
					public void run() {
						Settings settings = ContextWrap.getSettings();
						updateTimeText.setText(settings.nowversion + settings.versionlib);
						progressBar.setVisibility(View.GONE);
						updateLibButton.setEnabled(true);
					}
				});
			}
		}).start();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ContextWrap.getSettings().screenPORTRAIT == 0) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_remote_setting, container, false);

		bindViews();
		return rootView;
	}

	/**
	 * Decides whether a vibrator_on change vibrates. It is reset on each bindViews, so applying the
	 * saved value stays silent, and set once it is applied, so the user's first toggle vibrates.
	 */
	private boolean initialized = false;

	private void bindViews() {
		View backView = rootView.findViewById(R.id.back);
		// menuButton and backView are the same view, R.id.back.
		menuButton = (ImageView) rootView.findViewById(R.id.back);

		if (SystemMessage.getNotReadMessage() > 0) {
			setMenuPrompt(true);
		}

		backView.setOnClickListener(new BackClickListener());

		initialized = false;

		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);

		updateTimeText = (TextView) rootView.findViewById(R.id.updatetime);

		updateLibButton = (Button) rootView.findViewById(R.id.btn_updatelib);
		updateLibButton.setOnClickListener(new UpdateLibClickListener());

		ToggleButton shakeOnBtn = (ToggleButton) rootView.findViewById(R.id.shake_on);
		ToggleButton trackOnBtn = (ToggleButton) rootView.findViewById(R.id.track_on);
		ToggleButton updateOnBtn = (ToggleButton) rootView.findViewById(R.id.update_on);

		final TextView portraitText = (TextView) rootView.findViewById(R.id.txt_portrait);
		Button portraitScreen = (Button) rootView.findViewById(R.id.btn_portrait);

		portraitScreen.setOnClickListener(new PortraitToggleListener(portraitText));

		updateOnBtn.setOnCheckedChangeListener(switchListener);

		shakeOnBtn.setOnCheckedChangeListener(switchListener);

		// This toggle is hidden and gets no listener here.
		trackOnBtn.setVisibility(View.INVISIBLE);

		// The switch listener is already attached, so each setChecked below that changes a
		// toggle's state calls SwitchCheckListener, which stores the same value again.
		Settings settings = ContextWrap.getSettings();
		shakeOnBtn.setChecked(settings.vibrator_on);
		// setChecked calls the listener only when the state changes, so no callback runs when the
		// toggle already matches the stored value; setting the flag here covers that case.
		initialized = true;

		updateOnBtn.setChecked(settings.auto_updateLib);

		// The label uses the same codes that PortraitToggleListener cycles through: 1 is normal, 0
		// is reverse and anything else is autorotate.
		if (settings.screenPORTRAIT == 1) {
			portraitText.setText(R.string.normal);
		} else if (settings.screenPORTRAIT == 0) {
			portraitText.setText(R.string.reverse);
		} else {
			portraitText.setText(R.string.autorotate);
		}

		// The version text is nowversion followed directly by versionlib, the same text updateLib
		// shows when it finishes.
		updateTimeText.setText(settings.nowversion + settings.versionlib);

	}

	private final CompoundButton.OnCheckedChangeListener switchListener = new SwitchCheckListener();

	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			((BaseActivity) getActivity()).toggleMenu();
		}
	}

	class PortraitToggleListener implements View.OnClickListener {

		private final TextView portraitText;

		PortraitToggleListener(TextView portraitText) {
			this.portraitText = portraitText;
		}

		@Override
		public void onClick(View v) {
			int screen = ContextWrap.getSettings().screenPORTRAIT;

			// When the system rotation status reads 0, it is set to 1 and the "rotationstatus"
			// setting records 0.
			int rotationStatus = RotationHelper.getRotationStatus(RemoteSettingFragment.this.getActivity());
			if (rotationStatus == 0) {
				RotationHelper.setRotationStatus(RemoteSettingFragment.this.getActivity(), 1);
				try {
					ContextWrap.updateSetting("rotationstatus", 0);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}

			// Steps 0 to 1, 1 to 2 and 2 back to 0. A stored value above 2, such as 3, also
			// becomes 0.
			screen = screen + 1 > 2 ? 0 : screen + 1;

			try {
				ContextWrap.updateSetting("screenPORTRAIT", screen);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The setting is read back instead of using screen, so the orientation and label match
			// what was stored even if the update threw.
			if (ContextWrap.getSettings().screenPORTRAIT == 0) {
				RemoteSettingFragment.this.getActivity()
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

				portraitText.setText(R.string.reverse);
			} else if (ContextWrap.getSettings().screenPORTRAIT == 1) {
				RemoteSettingFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				portraitText.setText(R.string.normal);
			} else {
				RemoteSettingFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				portraitText.setText(R.string.autorotate);
			}
		}

	}

	class UpdateLibClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			updateLib();
		}
	}

	class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

			// Only the track_on branch sets this, storing 1 when checked and 0 otherwise.
			int remoteSingleType = 0;
			int idOfButton = compoundButton.getId();

			if (idOfButton == R.id.shake_on) {
				try {
					ContextWrap.updateSetting("vibrator_on", checked);
					// The callback from applying the saved value in bindViews only records it;
					// the user's toggles vibrate.
					if (initialized) {
						FeedbackHelper.vibrate();
					}
					initialized = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (idOfButton == R.id.update_on) {
				// The stored value is the toggle state; nothing else happens.
				try {
					ContextWrap.updateSetting("auto_updateLib", checked);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (idOfButton == R.id.track_on) {
				try {
					remoteSingleType = checked ? 1 : 0;

					ContextWrap.updateSetting("remoteSingleType", remoteSingleType);
					// After the track mode is stored, closeRemotePanel applies it and closes the
					// scroller panels.
					closeRemotePanel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads remoteSingleType back from the settings, passes it to a new MultiRemote and releases
	 * that object, then finishes each activity whose simple class name is
	 * "RemotePanelActivityWithScroller".
	 */
	private void closeRemotePanel() {
		Settings settings = ContextWrap.getSettings();
		int remoteSingleType = settings.remoteSingleType;

		MultiRemote multiRemote = new MultiRemote();
		multiRemote.SetRemoteSingleType(remoteSingleType);
		multiRemote.release();

		ActivityStack stack = ActivityStack.getInstance();
		for (int i = 0; i < stack.activities.size(); i++) {
			String name = stack.activities.get(i).getClass().getSimpleName();
			if (name.equals("RemotePanelActivityWithScroller")) {
				stack.activities.get(i).finish();
			}
		}
	}

}
