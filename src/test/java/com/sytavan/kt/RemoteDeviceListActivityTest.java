/*
 * Covers the add-remote flow from the main screen into the device list. The flow shows device
 * types, a sliding drawer of brands, and a tip screen before pairing on the first brand pick only;
 * later picks go straight to pairing. Another test checks that back closes the drawer before it
 * leaves for the main screen. settle advances the looper by hand so drawer animations and posted
 * list loading finish before views are read.
 */
package com.sytavan.kt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import com.sysatix.hremote.lib.LibraryCopier;
import com.yaokongqikfx.ll.R;

import host.IrEmitterStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RemoteDeviceListActivityTest {

    private static String text(ListView list, int i) {
        // Reads the title of the i-th visible child, so it only works for rows that are laid out.
        return RemoteListFragmentTest.title(list.getChildAt(i));
    }

    private static void settle() {
        // Idles briefly, then advances the looper clock a full second so delayed drawer and list
        // work completes.
        AppHost.idle(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void brandOpensPairingThroughTipFirstTime() throws Exception {
        IrEmitterStub.install();
        // Saving a television first leaves the device list with a single type, air conditioner, as
        // asserted below.
        RemoteListFragmentTest.save("电视", 1, 1001, 0, 0);
        RemoteMainFragmentActivity main = AppHost.open(RemoteMainFragmentActivity.class);
        main.findViewById(R.id.add).performClick();
        RemoteDeviceListActivity devices = AppHost.follow(RemoteDeviceListActivity.class);
        settle();

        ListView deviceList = (ListView) devices.findViewById(R.id.ListView01);
        assertEquals(1, deviceList.getCount());
        assertEquals("空调", text(deviceList, 0));
        assertTrue(((SlidingDrawer) devices.findViewById(R.id.div_1)).isOpened());
        ListView brands = (ListView) devices.findViewById(R.id.brandList);
        assertEquals(3, brands.getCount());
        assertEquals("格力", text(brands, 0));
        assertEquals("美的", text(brands, 1));
        assertEquals("海尔", text(brands, 2));

        // The first brand pick goes through ShowTip. Its button starts pairing with the device id
        // and that brand's id, 2 and 3 for the second row.
        brands.performItemClick(brands.getChildAt(1), 1, 1);
        ShowTip tip = AppHost.follow(ShowTip.class);
        tip.findViewById(R.id.btn_know).performClick();
        Intent pair = AppHost.nextStarted();
        assertEquals(RemotePannelPairActivity.class.getName(), pair.getComponent().getClassName());
        assertEquals(2, pair.getIntExtra("did", 0));
        assertEquals(3, pair.getIntExtra("bid", 0));

        // A second pick skips the tip, so the next started intent is the pairing screen itself,
        // here for the first brand (id 2).
        brands.performItemClick(brands.getChildAt(0), 0, 0);
        pair = AppHost.nextStarted();
        assertEquals(RemotePannelPairActivity.class.getName(), pair.getComponent().getClassName());
        assertEquals(2, pair.getIntExtra("bid", 0));
    }

    @Test
    public void backClosesTheDrawerFirst() throws Exception {
        new LibraryCopier(AppHost.app()).copyLibrary();
        RemoteDeviceListActivity devices = AppHost.open(RemoteDeviceListActivity.class);
        settle();
        SlidingDrawer brandDrawer = (SlidingDrawer) devices.findViewById(R.id.div_1);
        assertTrue(brandDrawer.isOpened());

        // Calls onKeyDown directly. The first back only closes the open drawer and starts nothing.
        devices.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertFalse(brandDrawer.isOpened());
        assertEquals(null, AppHost.nextStarted());

        devices.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With the drawer closed, back returns to the main screen; follow fails if that screen was
        // not started.
        AppHost.follow(RemoteMainFragmentActivity.class);
    }
}
