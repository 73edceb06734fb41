/*
 * Robolectric tests of the set-top box panel's TV button, driven through the remote list: tvButton
 * opens the panel of list row 0 and returns whichever dialog the button shows, a TV picker or,
 * once a TV is bound, that TV's key panel. IR output is read from an IrEmitterStub, which each
 * test installs before anything else. Remotes are created with RemoteListFragmentTest.save, and
 * bindings are checked through RemoteListFragmentTest.stored, so these tests share that class's
 * database setup.
 */
package com.sytavan.kt;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.yaokongqikfx.ll.R;

import host.IrEmitterStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SmallPanelTest {

    /** Opens the box panel of list row 0 and taps its TV button; returns the dialog shown. */
    private static Dialog tvButton() {
        RemotePannelMainActivityTest.openFromList(0).findViewById(R.id.btn_box_tv).performClick();
        AppHost.idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Sends a DOWN and an UP 50 ms apart with the same downTime, so the view sees one short press.
     * It then runs the looper for 300 ms so that delayed sends can happen, asserts that exactly
     * one transmission was added, and returns that transmission's pulse pattern.
     */
    private static int[] tap(IrEmitterStub ir, View key) {
        long t = SystemClock.uptimeMillis();
        int before = ir.sent.size();
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AppHost.idle(300);
        assertEquals(before + 1, ir.sent.size());
        return ir.sent.get(before).pattern;
    }

    @Test
    public void bindTvThenItsKeysThenDeleteUnbinds() throws Exception {
        IrEmitterStub ir = IrEmitterStub.install();
        int box = RemoteListFragmentTest.save("机顶盒", 3, 3001, 0, 0);
        RemoteListFragmentTest.save("客厅电视", 1, 1003, 0, 0);
        int tv = RemoteListFragmentTest.save("卧室电视", 1, 1005, 0, 0);

        Dialog list = tvButton();
        ListView tvs = (ListView) list.findViewById(R.id.tv_List);
        // Only the two TVs (type 1) are offered; the box itself (type 3) is not listed.
        assertEquals(2, tvs.getCount());
        assertEquals("卧室电视", RemoteListFragmentTest.title(tvs.getChildAt(1)));
        // Picking row 1 binds that TV to the box: the box's stored tvid becomes the bedroom TV's
        // id.
        tvs.performItemClick(tvs.getChildAt(1), 1, 1);
        assertEquals(tv, RemoteListFragmentTest.stored(box).tvid);

        Dialog keys = ShadowDialog.getLatestDialog();
        assertEquals("卧室电视", RemoteListFragmentTest.text(keys.findViewById(R.id.title)));
        int[] panelKeys = {R.id.tv_power, R.id.tv_soundnone, R.id.tv_soundup, R.id.tv_sounddown};
        int[] tvKeys = {R.id.btn_tv_power, R.id.btn_tv_mute, R.id.btn_tv_voladd, R.id.btn_tv_voldesc};
        // The two arrays pair by index (power, mute, volume up, volume down): each panel key must
        // send exactly the pattern of the matching key on the TV's own remote.
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(GestureActivityTest.keyPattern(ir, tv, tvKeys[i]), tap(ir, keys.findViewById(panelKeys[i])));
        }

        // bound: the TV button goes straight to the keys
        keys.findViewById(R.id.tv_close).performClick();
        // Reopening after a close now skips the picker and shows the bound TV's keys directly.
        keys = tvButton();
        assertEquals("卧室电视", RemoteListFragmentTest.text(keys.findViewById(R.id.title)));
        // Delete unbinds, resetting tvid to 0, and the dialog shown next has its picker list
        // visible again.
        keys.findViewById(R.id.btn_del).performClick();
        assertEquals(0, RemoteListFragmentTest.stored(box).tvid);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_List).getVisibility());
    }

    @Test
    public void aCancelledPressStopsItsRepeatAndACancelledPanelReleasesTheTv() throws Exception {
        IrEmitterStub ir = IrEmitterStub.install();
        int tv = RemoteListFragmentTest.save("卧室电视", 1, 1005, 0, 0);
        RemoteListFragmentTest.save("机顶盒", 3, 3001, 0, tv);
        Dialog keys = tvButton();
        View power = keys.findViewById(R.id.tv_power);
        long t = SystemClock.uptimeMillis();
        // A long press is started and held for 700 ms, then ended with CANCEL rather than UP, so
        // the repeat has to stop on a cancel as well.
        power.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        power.performLongClick();
        AppHost.idle(700);
        power.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        AppHost.idle(300);
        int held = ir.sent.size();
        // At least two sends are expected while held; an unchanged count over the next 600 ms
        // shows that the repeat has stopped.
        assertTrue("sent " + held, held >= 2);
        AppHost.idle(600);
        assertEquals(held, ir.sent.size());

        keys.onBackPressed();
        AppHost.idle();
        assertFalse(keys.isShowing());
        // After the panel is closed with back, a fresh press on its old key must send nothing.
        power.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppHost.idle(300);
        assertEquals(held, ir.sent.size());
    }

    @Test
    public void noTvOffersToAddOneWhileThereIsRoom() throws Exception {
        IrEmitterStub.install();
        int box = RemoteListFragmentTest.save("机顶盒", 3, 3001, 0, 0);
        Dialog list = tvButton();
        // With no TV saved, the hint text shows and the list is INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_text).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.tv_List).getVisibility());
        list.findViewById(R.id.tv_add).performClick();
        // Add opens RemoteDeviceListActivity and passes the box's id as the "uid" extra.
        assertEquals(box, AppHost.follow(RemoteDeviceListActivity.class).getIntent().getIntExtra("uid", 0));

        // Nine more remotes, ten in all with the box, fill the list.
        for (int i = 0; i < 9; i++) {
            RemoteListFragmentTest.save("相机" + i, 5, 5001, 0, 0);
        }
        // With the list full, Add shows an alert with the "遥控器已满" message and starts no activity.
        tvButton().findViewById(R.id.tv_add).performClick();
        AlertDialog full = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("遥控器已满", org.robolectric.Shadows.shadowOf(full).getMessage().toString());
        assertEquals(null, AppHost.nextStarted());
    }
}
