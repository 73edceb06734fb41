/*
 * Drives RemotePannelMainActivity as a user would: remotes are saved through
 * RemoteListFragmentTest, their row is tapped on the main list and the started panel is followed.
 * The package-private static helpers build a fixed set of four remotes, open the panel at a row,
 * swipe its horizontal pager, and press keys while counting sends on an IrEmitterStub. Tests check
 * that pages follow list order and send distinct codes, that each panel kind shows its own keys,
 * that air-conditioner state is saved per remote and restored, that a held key repeats, and that
 * the tip screen forwards its extras.
 */
package com.sytavan.kt;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Airstatus;
import com.sysatix.hremote.views.view.OverlayView;
import com.yaokongqikfx.ll.R;

import host.IrEmitterStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemotePannelMainActivityTest {

    /** Saves a TCL TV, a BESTV box, an air conditioner and a camera, in that list order. */
    static int[] saveFour() throws Exception {
        // Returns what each save call returns, in list order; acKeysStepAndSaveTheState uses
        // element 2 as the air conditioner's uid.
        return new int[]{RemoteListFragmentTest.save("TCL电视", 1, 1001, 0, 0),
                RemoteListFragmentTest.save("百视通", 3, 3002, 0, 0),
                RemoteListFragmentTest.save("空调", 2, 201, 1, 0),
                RemoteListFragmentTest.save("相机", 5, 5001, 0, 0)};
    }

    /** Opens the panel as the list does, by tapping row i. */
    static RemotePannelMainActivity openFromList(int i) {
        // Opens the main list fresh each time, then clicks row i with the adapter's own item id,
        // as a real tap would report it.
        ListView list = RemoteListFragmentTest.list(AppHost.open(RemoteMainFragmentActivity.class));
        list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
        return AppHost.follow(RemotePannelMainActivity.class);
    }

    static String title(RemotePannelMainActivity panel) {
        return RemoteListFragmentTest.text(panel.findViewById(R.id.title));
    }

    static void swipeTo(RemotePannelMainActivity panel, int page) {
        ((ViewPager) panel.findViewById(R.id.pager)).setCurrentItem(page);
        // Waits 300 ms so the new page's changes are in place before the caller checks the title
        // or keys.
        AppHost.idle(300);
    }

    /** Taps a key and waits out the panel's 200 ms send window; returns the pattern sent. */
    static int[] press(IrEmitterStub ir, View key) {
        // The count before the tap locates this tap's send in ir.sent.
        int before = ir.sent.size();
        key.performClick();
        AppHost.idle(300);
        // Exactly one send per tap; an extra send or none fails here.
        assertEquals(before + 1, ir.sent.size());
        return ir.sent.get(before).pattern;
    }

    /** The air conditioner's shown temperature, mode and speed. */
    static String acShown(RemotePannelMainActivity panel) {
        // Joined with no separators, for example 空调 + 25 + 制冷 + 低速 gives 空调25制冷低速.
        return title(panel) + RemoteListFragmentTest.text(panel.findViewById(R.id.tv_ac_tmp))
                + RemoteListFragmentTest.text(panel.findViewById(R.id.tv_ac_mode))
                + RemoteListFragmentTest.text(panel.findViewById(R.id.tv_ac_speed));
    }

    @Test
    public void pagesFollowTheListAndKeysSend() throws Exception {
        IrEmitterStub ir = IrEmitterStub.install();
        saveFour();
        // Row 2 is the air conditioner, so the pager opens on page 2 of 4.
        RemotePannelMainActivity panel = openFromList(2);
        ViewPager pager = (ViewPager) panel.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("空调", title(panel));

        int[] acPower = press(ir, panel.findViewById(R.id.btn_ac_power));

        swipeTo(panel, 3);
        assertEquals("相机", title(panel));
        int[] shutter = press(ir, panel.findViewById(R.id.btn_dslr_takepicture));

        swipeTo(panel, 0);
        assertEquals("TCL电视", title(panel));
        int[] tvPower = press(ir, panel.findViewById(R.id.btn_tv_power));
        int[] tvVolUp = press(ir, panel.findViewById(R.id.btn_tv_voladd));

        swipeTo(panel, 1);
        assertEquals("百视通", title(panel));
        int[] boxPower = press(ir, panel.findViewById(R.id.btn_box_power));

        // Five keys across four panels must all send different patterns; the message i/j names the
        // pair that matched.
        List<int[]> all = Arrays.asList(acPower, shutter, tvPower, tvVolUp, boxPower);
        for (int i = 0; i < all.size(); i++) {
            for (int j = i + 1; j < all.size(); j++) {
                assertFalse(i + "/" + j, Arrays.equals(all.get(i), all.get(j)));
            }
        }

        // The back button finishes the panel and the main activity follows.
        panel.findViewById(R.id.back).performClick();
        assertTrue(panel.isFinishing());
        AppHost.follow(RemoteMainFragmentActivity.class);
    }

    @Test
    public void panelKindsAndGestureButton() throws Exception {
        IrEmitterStub.install();
        saveFour();
        // A fifth remote, so the pager has five pages.
        RemoteListFragmentTest.save("机顶盒", 3, 3001, 0, 0);
        RemotePannelMainActivity panel = openFromList(0);
        ViewGroup root = (ViewGroup) panel.findViewById(R.id.rootLayout);
        // The overlay is added as the root's last child; an ACTION_UP touch removes it.
        View overlay = root.getChildAt(root.getChildCount() - 1);
        assertTrue(overlay instanceof OverlayView);
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof OverlayView);

        // The gesture button belongs to the activity, not a page, so its visibility is checked
        // again as pages change.
        View gesture = panel.findViewById(R.id.btn_pannel_gesture);
        assertEquals(View.VISIBLE, gesture.getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_tv_home).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_tv_out).getVisibility());

        // arrows page a TV panel up and down
        View tv = ((RemotePannelFragment) panel.pagerAdapter.getItem(0)).getView();
        // The up arrow is hidden on the first vertical page and shown once the pager has moved
        // down.
        View up = tv.findViewById(R.id.btn_pannel_up);
        tv.findViewById(R.id.btn_pannel_down).performClick();
        assertEquals(1, ((ViewPager) tv.findViewById(R.id.verticalviewpager)).getCurrentItem());
        assertEquals(View.VISIBLE, up.getVisibility());
        up.performClick();
        assertEquals(0, ((ViewPager) tv.findViewById(R.id.verticalviewpager)).getCurrentItem());
        assertEquals(View.GONE, up.getVisibility());

        // Vertical page counts and gesture-button visibility expected for pager pages 0 to 4; the
        // button shows only on pages 0 and 4.
        int[] pages = {3, 2, 1, 1, 3};
        int[] gestureShown = {View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE};
        for (int i = 0; i < 5; i++) {
            swipeTo(panel, i);
            RemotePannelFragment f = (RemotePannelFragment) panel.pagerAdapter.getItem(i);
            ViewPager vertical = (ViewPager) f.getView().findViewById(R.id.verticalviewpager);
            assertEquals("page " + i, pages[i], vertical.getAdapter().getCount());
            assertEquals("page " + i, gestureShown[i], gesture.getVisibility());
        }
        // The hardware back key leaves the panel just as the back button does.
        panel.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.follow(RemoteMainFragmentActivity.class);
        // the overlay shows on first use only
        root = (ViewGroup) openFromList(1).findViewById(R.id.rootLayout);
        assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof OverlayView);
    }

    @Test
    public void acKeysStepAndSaveTheState() throws Exception {
        IrEmitterStub ir = IrEmitterStub.install();
        // Element 2 is the air conditioner's id, used below to find its saved state.
        int ac = saveFour()[2];
        RemotePannelMainActivity panel = openFromList(2);
        int[] keys = {R.id.btn_ac_power, R.id.btn_ac_mode, R.id.btn_ac_tmpadd, R.id.btn_ac_speed};
        // Power shows the defaults 25, cooling, low speed; mode moves to heating, plus to 26,
        // speed to medium.
        String[] shown = {"空调25制冷低速", "空调25制热低速", "空调26制热低速", "空调26制热中速"};
        for (int i = 0; i < keys.length; i++) {
            press(ir, panel.findViewById(keys[i]));
            assertEquals(shown[i], acShown(panel));
        }
        // Looked up by the air conditioner's uid, so another remote's row cannot match.
        Airstatus saved = (Airstatus) SqlHelper.readFromDb(Airstatus.class, "uid=?",
                new String[]{String.valueOf(ac)}, null, null).get(0);
        // Heating is stored as h and medium speed as 1.
        assertEquals("on h 26 1", saved.onoff + " " + saved.mode + " " + saved.temperature + " " + saved.speed);
        // a new panel shows the saved state
        assertEquals(shown[3], acShown(openFromList(2)));
    }

    @Test
    public void heldKeyRepeatsUntilReleased() throws Exception {
        IrEmitterStub ir = IrEmitterStub.install();
        saveFour();
        RemotePannelMainActivity panel = openFromList(0);
        View volUp = panel.findViewById(R.id.btn_tv_voladd);
        long t = SystemClock.uptimeMillis();
        // ACTION_DOWN then a long click starts the repeat; ACTION_CANCEL later ends it.
        volUp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        volUp.performLongClick();
        AppHost.idle(900);
        volUp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        // 300 ms lets a send already scheduled go out before the count is taken.
        AppHost.idle(300);
        int held = ir.sent.size();
        // 900 ms of holding must give at least four sends.
        assertTrue("sent " + held, held >= 4);
        // 400 ms more with no new sends shows the repeat has stopped.
        AppHost.idle(400);
        assertEquals(held, ir.sent.size());
        // Every repeat sends the same pattern as the first send.
        for (IrEmitterStub.Sent s : ir.sent) {
            assertTrue(Arrays.equals(ir.sent.get(0).pattern, s.pattern));
        }
    }

    @Test
    public void panelTipForwardsThePanelItWasGiven() throws Exception {
        int ac = saveFour()[2];
        // whichtip 1 is the panel tip; its extras must reach the panel it opens.
        Intent tip = new Intent(AppHost.app(), ShowTip.class).putExtra("whichtip", 1).putExtra("whitch", 0)
                .putExtra("_id", ac).putExtra("issave", 1).putExtra("uid", ac);
        AppHost.open(ShowTip.class, tip).findViewById(R.id.btn_know).performClick();
        RemotePannelMainActivity panel = AppHost.follow(RemotePannelMainActivity.class);
        assertEquals("空调", title(panel));
        // issave passes through unchanged.
        assertEquals(1, panel.getIntent().getIntExtra("issave", 0));
    }
}
