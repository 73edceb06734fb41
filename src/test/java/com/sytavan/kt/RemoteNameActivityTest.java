package com.sytavan.kt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.sysatix.hremote.data.FilePathHelper;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Userremote;
import com.yaokongqikfx.ll.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RemoteNameActivityTest {
    /**
     * The address the fake gallery returns; the crop request must point at it.
     */
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

    /** The phone's media store, which gives the camera's output file a content address. */
    public static class MediaStand extends ContentProvider {
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri u) {
            return null;
        }

        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private static RemoteNameActivity editFromList() {
        ListView list = RemoteListFragmentTest.list(AppHost.open(RemoteMainFragmentActivity.class));
        RemoteListFragmentTest.menu(list, 0, "编辑");
        return AppHost.follow(RemoteNameActivity.class);
    }

    /** Touches the icon and picks a button of the photo dialog; returns the request made. */
    private static IntentForResult pick(RemoteNameActivity name, int button) {
        long t = SystemClock.uptimeMillis();
        // The icon reacts to a touch-down, not a click, so a raw ACTION_DOWN opens the photo
        // dialog.
        name.findViewById(R.id.imageButton1).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Returns the request the chosen button started, which the caller answers with
        // receiveResult.
        return shadowOf(name).getNextStartedActivityForResult();
    }

    /** Checks the crop request for the picture at data and answers it with photo. */
    private static void crop(RemoteNameActivity name, Uri data, Bitmap photo) {
        Intent crop = shadowOf(name).getNextStartedActivityForResult().intent;
        // The crop must target the picked or captured picture at 200 pixels wide. The answer
        // carries the bitmap under "data", where the screen reads the cropped icon.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(data, crop.getData());
        assertEquals(200, crop.getIntExtra("outputX", 0));
        shadowOf(name).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    private static void savedWithIcon(int id, String name, int rid) {
        Userremote saved = RemoteListFragmentTest.stored(id);
        assertEquals(name, saved.name);
        assertEquals(rid, saved.rid);
        // A custom icon is written as a file in the device icon folder, and its stored name never
        // uses the bundled picture_ prefix.
        assertTrue(new File(FilePathHelper.getAbsDirOf("/com.hojy.hremote/resource/device/icon"), saved.icon).isFile());
        assertFalse(saved.icon, saved.icon.startsWith("picture_"));
        Intent main = AppHost.nextStarted();
        assertEquals(RemoteMainFragmentActivity.class.getName(), main.getComponent().getClassName());
        // Saving returns to the main screen with CLEAR_TOP.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void renameWithGalleryIconAndConfirm() throws Exception {
        int id = RemoteListFragmentTest.save("电视", 1, 1001, 0, 0);
        RemoteNameActivity name = editFromList();
        EditText edit = (EditText) name.findViewById(R.id.editname);
        assertEquals("电视", edit.getText().toString());

        IntentForResult gallery = pick(name, R.id.text_button2);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(name).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        crop(name, PICKED, photo);
        assertEquals(photo, ((BitmapDrawable) ((ImageButton) name.findViewById(R.id.imageButton1)).getDrawable()).getBitmap());

        edit.setText("客厅电视");
        name.findViewById(R.id.confirm).performClick();
        savedWithIcon(id, "客厅电视", 1001);
    }

    @Test
    public void cameraIconAndBackSave() throws Exception {
        int id = RemoteListFragmentTest.save("空调", 2, 201, 1, 0);
        RemoteNameActivity name = editFromList();
        pick(name, R.id.text_button3);
        // Without mounted external storage, the camera option only shows a toast and starts
        // nothing.
        assertEquals("没有检测到SD卡，无法拍照", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStand.class, "media");
        IntentForResult camera = pick(name, R.id.text_button3);
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        // The camera answers with no data, so the crop must target the fixed a.jpg file in
        // external storage instead.
        shadowOf(name).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(name, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "a.jpg")),
                Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));

        ((EditText) name.findViewById(R.id.editname)).setText("卧室空调");
        // Back saves the edited name and icon just as confirm does.
        name.findViewById(R.id.back).performClick();
        savedWithIcon(id, "卧室空调", 201);
    }

    @Test
    public void newRemoteIsNamedAndSaved() throws Exception {
        RemoteListFragmentTest.save("电视", 1, 1001, 0, 0);
        // State 1 marks a new remote; rid comes from the intent and the name field starts empty.
        Intent intent = new Intent(AppHost.app(), RemoteNameActivity.class).putExtra("state", 1).putExtra("rid", 2001);
        RemoteNameActivity name = AppHost.open(RemoteNameActivity.class, intent);
        EditText edit = (EditText) name.findViewById(R.id.editname);
        assertEquals("", edit.getText().toString());
        edit.setText("新空调");
        name.findViewById(R.id.confirm).performClick();
        Userremote saved = (Userremote) SqlHelper.readFromDb(Userremote.class, "name=?", new String[]{"新空调"}, null, null).get(0);
        assertEquals(2001, saved.rid);
        // The new remote gets a bundled picture as its icon. Its sort is its own _id, not a list
        // position.
        assertEquals("picture_aircondition.png", saved.icon);
        assertEquals(saved._id, saved.sort);
        assertEquals(RemoteMainFragmentActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }
}
