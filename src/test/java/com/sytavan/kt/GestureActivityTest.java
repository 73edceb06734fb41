/*
 * Drives the gesture pad end to end under Robolectric: each test saves remotes, opens the pad from
 * a list row's panel, feeds synthetic touch streams and compares what reaches the infrared stub
 * with the pattern the same remote sends for the matching panel key. The main looper's clock is
 * advanced by hand so delayed work can be checked. That delayed work includes the lit arrow
 * resetting, keys repeating while a press is held, and the pad finishing. Helpers build presses
 * from a shared down time so event times stay relative to the press.
 */
package com.sytavan.kt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sysatix.hremote.util.RemoteConnection;
import com.sysatix.hremote.views.view.OverlayView;
import com.yaokongqikfx.ll.R;

import host.IrEmitterStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GestureActivityTest {

    /**
     * The infrared stub installed by each test; holdUp reads it, so a test must install it before
     * calling that helper.
     */
    private IrEmitterStub ir;

    /** Opens the gesture pad from the panel of list row i; a tap closes the first-use guide. */
    private static GestureActivity openPad(int row, boolean guided) {
        // Clicks the gesture button on the panel. AppHost.follow then builds the activity that
        // this click started.
        RemotePannelMainActivityTest.openFromList(row).findViewById(R.id.btn_pannel_gesture).performClick();
        GestureActivity pad = AppHost.follow(GestureActivity.class);
        ViewGroup root = (ViewGroup) pad.findViewById(R.id.rootLayout);
        // The guide, when shown, is the last child added to the root layout. The guided flag is
        // true only for the first pad opened in a test, because later openings skip the guide.
        View guide = root.getChildAt(root.getChildCount() - 1);
        assertEquals(guided, guide instanceof OverlayView);
        long t = SystemClock.uptimeMillis();
        // Any lift on the guide dismisses it. When there is no guide, this lift goes to whichever
        // view is last and the check below still holds.
        guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof OverlayView);
        return pad;
    }

    /**
     * Moves the paused main looper's clock forward, so runnables posted with delays up to ms run
     * now, for example the 600 ms reset of a lit arrow.
     */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(GestureActivity pad, long downTime, long time, int action, float x, float y) {
        // Event time is downTime plus the offset, so one press can be spread over many calls with
        // a shared downTime.
        pad.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + time, action, x, y, 0));
    }

    /** A quick swipe from the screen's centre by (dx, dy). */
    private static void swipe(GestureActivity pad, float dx, float dy) {
        DisplayMetrics m = pad.getResources().getDisplayMetrics();
        // Starts from the screen centre so a 200 pixel travel in any direction stays on screen.
        float x = m.widthPixels / 2f, y = m.heightPixels / 2f;
        long t = SystemClock.uptimeMillis();
        touch(pad, t, 0, MotionEvent.ACTION_DOWN, x, y);
        // A midpoint move 20 ms in gives the pad a direction before the lift at 40 ms.
        // AppHost.idle then runs what the lift posted.
        touch(pad, t, 20, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(pad, t, 40, MotionEvent.ACTION_UP, x + dx, y + dy);
        AppHost.idle();
    }

    /** The pattern the remote of user remote id sends for the panel key with this view id. */
    static int[] keyPattern(IrEmitterStub ir, int id, int keyId) {
        // A bare view carrying only the key's id is enough for ButtonKeys.getKeyCode, whose result
        // is parsed as a hexadecimal key code.
        View key = new View(AppHost.app());
        key.setId(keyId);
        new RemoteConnection(id).getRemote(0).processKey((short) Integer.parseInt(ButtonKeys.getKeyCode(key), 16));
        // Removes the reference emission it just caused, so the caller's list holds only what the
        // pad sent. That is why the tests compare against sent.get(0) after calling this.
        return ir.sent.remove(ir.sent.size() - 1).pattern;
    }

    private static int imageRes(GestureActivity pad, int id) {
        // Uses the resource id that Robolectric records for the drawable, which tells pressed and
        // plain arrow images apart.
        return shadowOf(((ImageView) pad.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void swipeUpSendsChannelUpWithArrowLit() throws Exception {
        // saveFour puts the TCL television first, so row 0 and id tv refer to the same remote.
        ir = IrEmitterStub.install();
        int tv = RemotePannelMainActivityTest.saveFour()[0];
        GestureActivity pad = openPad(0, true);
        assertEquals("TCL电视", RemoteListFragmentTest.text(pad.findViewById(R.id.title)));
        // Clears anything sent while opening, so the count below covers only the swipe.
        ir.sent.clear();

        // A dy of -200 is well over an eighth of the screen height, so it counts as an upward
        // swipe, which maps to channel up.
        swipe(pad, 0, -200);
        assertEquals(1, ir.sent.size());
        assertArrayEquals(keyPattern(ir, tv, R.id.btn_tv_chadd), ir.sent.get(0).pattern);
        assertEquals(R.drawable.ch_add_down, imageRes(pad, R.id.ch_add));
        // The arrow stays lit until the 600 ms delay has passed, then returns to its plain
        // drawable.
        later(600);
        assertEquals(R.drawable.ch_add, imageRes(pad, R.id.ch_add));

        pad.findViewById(R.id.back).performClick();
        Intent main = AppHost.nextStarted();
        assertEquals(RemoteMainFragmentActivity.class.getName(), main.getComponent().getClassName());
        // Back returns to the main screen with CLEAR_TOP. The second back button finishes the pad
        // only after a delay, which is why the test waits 300 ms before checking.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        pad.findViewById(R.id.btn_backView).performClick();
        later(300);
        assertTrue(pad.isFinishing());
    }

    @Test
    public void swipeDirections() throws Exception {
        ir = IrEmitterStub.install();
        int[] ids = RemotePannelMainActivityTest.saveFour();
        // The set-top box is saved after the four from saveFour, so it is the fifth list row
        // (index 4).
        int box = RemoteListFragmentTest.save("机顶盒", 3, 3001, 0, 0);
        int[][] keys = {{R.id.btn_tv_chadd, R.id.btn_tv_chdesc, R.id.btn_tv_voldesc, R.id.btn_tv_voladd},
                {R.id.btn_box_chadd, R.id.btn_box_chdesc, R.id.btn_box_voldesc, R.id.btn_box_voladd}};
        int[] arrows = {R.id.ch_add, R.id.ch_desc, R.id.vol_desc, R.id.vol_add};
        int[] lit = {R.drawable.ch_add_down, R.drawable.ch_desc_down, R.drawable.vol_desc_down, R.drawable.vol_add_down};
        // up, down, left, right; the longer axis decides
        float[][] moves = {{30, -200}, {-30, 200}, {-100, 60}, {100, -60}};
        int[] remotes = {ids[0], box};
        int[] rows = {0, 4};
        for (int r = 0; r < 2; r++) {
            GestureActivity pad = openPad(rows[r], r == 0);
            for (int d = 0; d < 4; d++) {
                ir.sent.clear();
                swipe(pad, moves[d][0], moves[d][1]);
                assertEquals(r + "/" + d, 1, ir.sent.size());
                assertArrayEquals(r + "/" + d, keyPattern(ir, remotes[r], keys[r][d]), ir.sent.get(0).pattern);
                assertEquals(lit[d], imageRes(pad, arrows[d]));
                // Waits until the lit arrow resets before the next direction, so each direction's
                // image check starts from the plain drawable.
                later(600);
            }
        }

        // the travel must pass an eighth of the screen's width (across) or height (up and down)
        GestureActivity pad = openPad(0, false);
        DisplayMetrics m = pad.getResources().getDisplayMetrics();
        ir.sent.clear();
        // Two pixels short of width/8 across, then two pixels short of height/8 upward: neither
        // swipe sends anything, while two pixels past width/8 sends exactly one key.
        swipe(pad, m.widthPixels / 8f - 2, 0);
        swipe(pad, 0, -(m.heightPixels / 8f - 2));
        assertEquals(0, ir.sent.size());
        swipe(pad, m.widthPixels / 8f + 2, 0);
        assertEquals(1, ir.sent.size());
        later(600);
    }

    @Test
    public void holdingRepeatsTheSwipedKey() throws Exception {
        ir = IrEmitterStub.install();
        int tv = RemotePannelMainActivityTest.saveFour()[0];
        GestureActivity pad = openPad(0, true);
        ir.sent.clear();
        long t = SystemClock.uptimeMillis();
        touch(pad, t, 0, MotionEvent.ACTION_DOWN, 160, 300);
        // The press moves 200 pixels up and never lifts, which starts repeat sending.
        touch(pad, t, 20, MotionEvent.ACTION_MOVE, 160, 100);
        later(250);
        // About 2.4 s of held time must give at least two sends, the first for the swipe plus at
        // least one repeat.
        AppHost.idle(2200);
        touch(pad, t, 5000, MotionEvent.ACTION_UP, 160, 100);
        int held = ir.sent.size();
        assertTrue("sent " + held, held >= 2);
        // After the lift, another 1.2 s adds nothing, so lifting stops the repeat.
        AppHost.idle(1200);
        assertEquals(held, ir.sent.size());
        // Computed only after the counts are checked, because keyPattern briefly adds to and then
        // removes from the same list.
        int[] chUp = keyPattern(ir, tv, R.id.btn_tv_chadd);
        for (IrEmitterStub.Sent s : ir.sent) {
            assertArrayEquals(chUp, s.pattern);
        }
    }

    /** Holds a press moved up for about a second; returns how many keys were sent by then. */
    private int holdUp(GestureActivity pad, long t) {
        // Counts from the current size, so calls can follow earlier sends without clearing the
        // list.
        int before = ir.sent.size();
        touch(pad, t, 0, MotionEvent.ACTION_DOWN, 160, 300);
        touch(pad, t, 20, MotionEvent.ACTION_MOVE, 160, 100);
        later(250);
        // Like holdingRepeatsTheSwipedKey but shorter; the press is left down so the caller
        // decides how it ends.
        AppHost.idle(1200);
        assertTrue("sent " + (ir.sent.size() - before), ir.sent.size() > before);
        return ir.sent.size();
    }

    @Test
    public void aPressRepeatsOnlyItsOwnSwipeAndACancelOrTheEndOfThePadStopsIt() throws Exception {
        ir = IrEmitterStub.install();
        RemotePannelMainActivityTest.saveFour();
        RemotePannelMainActivityTest.openFromList(0).findViewById(R.id.btn_pannel_gesture).performClick();
        // Built through a controller rather than follow so the test can later pause, stop and
        // destroy the pad.
        ActivityController<GestureActivity> controller = Robolectric.buildActivity(GestureActivity.class, AppHost.nextStarted()).setup();
        GestureActivity pad = controller.get();
        ViewGroup root = (ViewGroup) pad.findViewById(R.id.rootLayout);
        // Removed directly because this pad is the first opened in the test, so its guide is
        // present.
        root.removeViewAt(root.getChildCount() - 1); // the first-use guide
        // Sets up an earlier swipe so the next press checks that a press without travel does not
        // repeat it.
        swipe(pad, 0, -200);
        later(600);
        ir.sent.clear();
        long t = SystemClock.uptimeMillis();
        // A press held 1.7 s without moving sends nothing.
        touch(pad, t, 0, MotionEvent.ACTION_DOWN, 160, 300);
        AppHost.idle(1700);
        assertEquals(0, ir.sent.size());
        touch(pad, t, 1700, MotionEvent.ACTION_UP, 160, 300);

        int held = holdUp(pad, t + 2000);
        // A cancel ends the repeat just as a lift does: the count stays at held after another 1.2
        // s.
        touch(pad, t + 2000, 1500, MotionEvent.ACTION_CANCEL, 160, 100);
        AppHost.idle(1200);
        assertEquals(held, ir.sent.size());

        held = holdUp(pad, t + 4000);
        // Destroying the pad mid-press also stops the repeat.
        controller.pause().stop().destroy();
        AppHost.idle(1200);
        assertEquals(held, ir.sent.size());
    }
}
