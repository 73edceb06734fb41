/*
 * Lets the user name a remote control and pick its icon, then saves it as a Userremote row.
 * onCreate reads the intent extras "_id", "did", "state" and "rid", and the static fields hold
 * them. It then either loads an existing row or builds a new record with a default icon taken from
 * the device. Touching the icon opens a dialog that leads to the camera (request 1) or the gallery
 * (request 2), then to cropping (request 3), and finally to saveIcon. The back and confirm buttons
 * insert or update the row and then open the main screen. The activity adds itself to the shared
 * ActivityStack in onCreate and removes itself in onDestroy.
 */
package com.sytavan.kt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.selrerel.utils.LogUtil;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.FilePathHelper;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.Device;
import com.sysatix.hremote.data.sql.model.Remoteinfo;
import com.sysatix.hremote.data.sql.model.Userremote;
import com.sysatix.hremote.util.ActivityLauncher;
import com.sysatix.hremote.views.ActivityStack;
import com.sysatix.hremote.views.SuperActivity;
import com.yaokongqikfx.ll.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RemoteNameActivity extends SuperActivity {

	ActivityStack activityStack;
	/**
	 * These four fields are static, so they keep their values across instances; onCreate always
	 * overwrites userRemoteId, deviceId and creationState, but remoteId only changes when an
	 * edited row or a "rid" extra supplies a value.
	 */
	private static int userRemoteId = 0;

	private static int deviceId = 0;
	private static int remoteId = 0;
	/**
	 * 0 means editing the row found by userRemoteId; any other value means a new remote, but
	 * onClicked inserts only when the value is exactly 1 and otherwise updates.
	 */
	private static int creationState = 0;

	EditText nameEdit;
	private ImageButton iconButton;
	/**
	 * The camera writes to this file and the crop step reads it back, so request 1 depends on
	 * onCreate having set it.
	 */
	private File photoFile;
	private ImageView backgroundView;
	/**
	 * onCreate assigns this in both of its branches, and saveIcon and onClicked write into it.
	 */
	private Userremote userRemote = null;

	/**
	 * Each listener holds the dialog so it can dismiss it: button1 only closes it, button2 opens
	 * the gallery and button3 opens the camera.
	 */
	@SuppressLint("CutPasteId")
	private void showPhotoDialog() {
		ViewGroup dialogView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.activity_remote_takephoto, null);
		AlertDialog photoDialog = new AlertDialog.Builder(this).setView(
				dialogView).setTitle(getString(R.string.sethead)).create();
		photoDialog.show();
		((Button) dialogView.findViewById(R.id.text_button1)).setOnClickListener(
				new DismissClickListener(photoDialog));
		((Button) dialogView.findViewById(R.id.text_button2)).setOnClickListener(
				new GalleryClickListener(photoDialog));
		((Button) dialogView.findViewById(R.id.text_button3)).setOnClickListener(
				new CameraClickListener(photoDialog));
	}

	class DismissClickListener implements View.OnClickListener {

		private final AlertDialog photoDialog;

		DismissClickListener(AlertDialog dialog) {
			this.photoDialog = dialog;
		}

		@Override
		public void onClick(View v) {
			photoDialog.dismiss();
		}

	}

	class GalleryClickListener implements View.OnClickListener {

		private final AlertDialog photoDialog;

		GalleryClickListener(AlertDialog dialog) {
			this.photoDialog = dialog;
		}

		@Override
		public void onClick(View v) {
			photoDialog.dismiss();
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, 2);
		}

	}

	class CameraClickListener implements View.OnClickListener {
		private final AlertDialog photoDialog;

		CameraClickListener(AlertDialog dialog) {
			this.photoDialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The capture goes to external storage, so without mounted storage the dialog stays
			// open and only a toast is shown.
			if (isSdCardMounted()) {
				photoDialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write to photoFile, which is why request 1 reads
				// that file rather than the returned Intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(RemoteNameActivity.this,
						getString(R.string.nosd), Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Saves the cropped bitmap as a lossless PNG named by the current time in milliseconds, so a
	 * time of 123456 gives 123456.png, and stores only that name in userRemote.icon. If the
	 * directory or file cannot be created, or writing throws, icon keeps its earlier value and the
	 * error is only printed.
	 */
	private void saveIcon(Bitmap photoBmp) {
		try {
			String iconName = System.currentTimeMillis() + ".png";
			String iconPath = FilePathHelper
					.getAbsDirOf("/com.hojy.hremote/resource/device/icon");
			File iconDir = new File(iconPath);
			// exists() is tested first because mkdirs() returns false for a directory that is
			// already there.
			if (iconDir.exists() || iconDir.mkdirs()) {
				iconPath += "/" + iconName;
				File iconFile = new File(iconPath);
				if (iconFile.exists() || iconFile.createNewFile()) {
					FileOutputStream fos = new FileOutputStream(iconFile);
					photoBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
					userRemote.icon = iconName;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This listener is attached to the icon button but recolours the separate background view:
	 * gray on press, normal on release. The dialog opens on the press itself. Returning true
	 * consumes every event, so the button's own click handling does not run.
	 */
	class BackgroundTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				backgroundView
						.setBackgroundResource(R.drawable.remote_name_bg_gray);
				showPhotoDialog();
				break;
			case MotionEvent.ACTION_UP:
				backgroundView
						.setBackgroundResource(R.drawable.remote_name_bg);
				break;
			}
			return true;
		}
	}

	/**
	 * Sends the image to the crop action as request 3, asking for a 1:1 square of size by size
	 * pixels (200 by 200 from both callers). Because of return-data, the result comes back inline
	 * in the "data" extra.
	 */
	private void cropImage(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);

	}

	private boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * The requests form a chain: camera (1) and gallery (2) both go to crop (3), which delivers
	 * the bitmap. Any result other than RESULT_OK, such as a cancel, stops the chain at that step.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 1:
				cropImage(Uri.fromFile(photoFile), 200);
				break;
			case 2:
				if (data != null) {
					cropImage(data.getData(), 200);
				}
				break;
			case 3:
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photoBmp = (Bitmap) extras.getParcelable("data");
						if (photoBmp != null) {
							saveIcon(photoBmp);
							// The old background and image are cleared and the padding removed so
							// the new bitmap fills the button. The bitmap is shown even if
							// saveIcon failed to write it.
							iconButton.setBackgroundDrawable(null);
							iconButton.setImageBitmap(null);
							iconButton.setAdjustViewBounds(true);
							iconButton.setPadding(0, 0, 0, 0);
							iconButton.setImageBitmap(photoBmp);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shared handler for the back and confirm buttons; both branches copy the name, rid and status
	 * 1 into userRemote, save it, and return to the main screen.
	 */
	public void onClicked(View view) {
		int id = view.getId();
		if (id == R.id.back) {// onBack
			// 更新UserRemote
			userRemote.name = nameEdit.getText().toString();
			userRemote.rid = remoteId;
			userRemote.status = 1;
			List<Base> userRemotes = new ArrayList<Base>();
			userRemotes.add(userRemote);
			if (creationState == 1) {// 如果creationState=1，说明此遥控器刚创建，数据库其实并没有这条记录
				try {
					// The new row is read back by name to learn its _id. If several rows share
					// that name, the loop keeps the last one returned, and that row's sort is set
					// equal to its own _id.
					SqlHelper.insertToDb(userRemotes);
					List<Base> list = SqlHelper.readFromDb(Userremote.class,
							"name=?", new String[] { userRemote.name }, null,
							null);
					if (null != list && list.size() > 0) {
						Userremote savedRemote = null;
						for (int i = 0; i < list.size(); i++) {
							savedRemote = (Userremote) list.get(i);
						}
						savedRemote.sort = savedRemote._id;
						List<Base> base = new ArrayList<Base>();
						base.add(savedRemote);
						SqlHelper.updateDb(base);
					}

					// 关闭已打开的遥控器面板页面
					ActivityStack stack = ActivityStack
							.getInstance();
					// Panels are matched by their simple class name as a string, so renaming that
					// class would stop this match.
					for (int i = 0; i < stack.activities.size(); i++) {
						Activity activity = stack.activities
								.get(i);
						String className = activity.getClass()
								.getSimpleName();
						if (className.equals("RemotePannelMainActivity")) {
							activity.finish();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					// The row already exists here, so it is updated rather than inserted.
					SqlHelper.updateDb(userRemotes);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Both branches reach this point whether or not saving succeeded.
			ActivityLauncher returnLauncher = new ActivityLauncher(this,RemoteMainFragmentActivity.class);
			returnLauncher.setFlags(ActivityLauncher.FLAG_CLEAR_TOP);
			returnLauncher.start();
		} else if (id == R.id.confirm) {
			// 更新UserRemote
			userRemote.name = nameEdit.getText().toString();
			userRemote.rid = remoteId;
			userRemote.status = 1;
			List<Base> userRemotes = new ArrayList<Base>();
			userRemotes.add(userRemote);
			if (creationState == 1) {
				try {
					SqlHelper.insertToDb(userRemotes);
					List<Base> list = SqlHelper.readFromDb(Userremote.class,
							"name=?", new String[] { userRemote.name }, null,
							null);
					if (null != list && list.size() > 0) {
						Userremote savedRemote = null;
						for (int i = 0; i < list.size(); i++) {
							savedRemote = (Userremote) list.get(i);
						}
						savedRemote.sort = savedRemote._id;
						List<Base> base = new ArrayList<Base>();
						base.add(savedRemote);
						SqlHelper.updateDb(base);
					}
					ActivityStack stack = ActivityStack
							.getInstance();
					for (int i = 0; i < stack.activities.size(); i++) {
						Activity activity = stack.activities
								.get(i);
						String className = activity.getClass()
								.getSimpleName();
						if (className.equals("RemotePannelMainActivity")) {
							activity.finish();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					SqlHelper.updateDb(userRemotes);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ActivityLauncher launcher = new ActivityLauncher(this,
					RemoteMainFragmentActivity.class);
			launcher.setFlags(ActivityLauncher.FLAG_CLEAR_TOP);
			launcher.start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_name);
		// A screenPORTRAIT value of 0 turns the screen to reverse portrait; otherwise no
		// orientation is requested here.
		if(ContextWrap.getSettings().screenPORTRAIT == 0){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		activityStack = ActivityStack.getInstance();
		activityStack.activities.add(this);
		backgroundView = (ImageView) findViewById(R.id.Button_bg);
		iconButton = (ImageButton) findViewById(R.id.imageButton1);
		iconButton.setAdjustViewBounds(true);
		iconButton.setOnTouchListener(new BackgroundTouchListener());
		userRemoteId = getIntent().getIntExtra("_id",
				-1);
		deviceId = getIntent().getIntExtra("did", 0);
		creationState = getIntent().getIntExtra("state", 0);
		nameEdit = (EditText) findViewById(R.id.editname);
		// The fixed name means each capture overwrites the previous one.
		photoFile = new File(Environment.getExternalStorageDirectory(), "a.jpg");
		if (creationState == 0) {// 编辑遥控器，id是userremote._id
			// A row with this _id must exist, since the first result is used without a size check.
			List<Base> list = SqlHelper.readFromDb(
					Userremote.class, "_id=?",
					new String[] { String.valueOf(userRemoteId) }, null, null);
			userRemote = (Userremote) list.get(0);
			remoteId = userRemote.rid;
			// The icon is searched first under remotes/icon and then under device/icon, where
			// saveIcon writes photos; if neither file exists the button keeps its layout
			// background.
			String iconPath = FilePathHelper
					.getAbsDirOf("/com.hojy.hremote/resource/remotes/icon")
					+ "/"
					+ userRemote.icon;
			LogUtil.infoIfEnabled("kongtiao", "icon-path:" + iconPath);
			File iconFile = new File(iconPath);
			if (iconFile.exists() && iconFile.isFile()) {
				iconButton.setBackgroundDrawable(Drawable
						.createFromPath(iconPath));
			} else {
				LogUtil.infoIfEnabled("kongtiao", "icon file not exist");
				iconPath = FilePathHelper
						.getAbsDirOf("/com.hojy.hremote/resource/device/icon")
						+ "/" + userRemote.icon;
				LogUtil.infoIfEnabled("kongtiao", "icon-path:" + iconPath);
				File iconFile_device = new File(iconPath);
				if (iconFile_device.exists() && iconFile_device.isFile()) {
					iconButton.setBackgroundDrawable(Drawable
							.createFromPath(iconPath));
				}
			}
			// Names longer than 7 characters get an 18sp font, so an 8-character name is shrunk
			// and a 7-character one is not.
			if (userRemote.name.length() > 7) {
				nameEdit.setTextSize(18);
			}
			nameEdit.setText(userRemote.name);
			// Puts the cursor after the loaded name.
			nameEdit.setSelection(userRemote.name.length());
		} else {// 此种状态代表 是刚刚新建的遥控器，要给遥控器命名
				// 由于是新建遥控器，所以此时数据库是没有相关的创建遥控器的记录的
			remoteId = getIntent().getIntExtra("rid",
					remoteId);// 未传入时沿用原有id值
			userRemote = new Userremote();
			userRemote.rid = remoteId;
			// When a Remoteinfo row with this rid exists, its did replaces the "did" extra;
			// otherwise the extra is kept.
			List<Base> list = SqlHelper.readFromDb(Remoteinfo.class, "rid=?",
					new String[] { String.valueOf(remoteId) }, null, null);
			if ((null != list) && (list.size() > 0)) {

				Remoteinfo remoteinfo = (Remoteinfo) list.get(0);
				deviceId = remoteinfo.did;
			}
			// With a device id of 0, no default icon is set and userRemote.icon stays as the new
			// Userremote left it until a photo is saved.
			if (0 != deviceId) {
				List<Base> deviceList = SqlHelper.readFromDb(
						Device.class, "did=?",
						new String[] { String.valueOf(deviceId) }, null, null);
				// A nonzero device id must match a Device row, since the first result is used
				// directly.
				Device device = (Device) deviceList.get(0);
				userRemote.icon = device.icon;
				String iconPath = FilePathHelper
						.getAbsDirOf("/com.hojy.hremote/resource/device/icon")
						+ "/"
						+ device.icon;
				iconButton.setBackgroundDrawable(Drawable
						.createFromPath(iconPath));
			}

			nameEdit.setText("");
		}

		// Shows the keyboard on entry so the name can be typed at once.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Back finishes this activity and opens the main screen without saving; true is returned for
	 * every key, so all other keys are consumed as well.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ActivityLauncher launcher = new ActivityLauncher(this,RemoteMainFragmentActivity.class);
			launcher.setFlags(ActivityLauncher.FLAG_CLEAR_TOP);
			launcher.start();
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Analytics pause and resume are reported only when the global flag is on, and the two
		// calls are kept in pairs.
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
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the add in onCreate so the shared stack does not keep destroyed activities.
		activityStack.activities.remove(this);
	}
}
