/*
 * Robolectric tests of the app's start path: the launcher opens SplashActivity, which hands on to
 * RemoteStartActivity, which in turn starts either the guide (RemoteStartWelcome) or the main
 * screen (RemoteMainFragmentActivity). The tests also check the device library copied into the
 * database and the guide's pages. Two pieces of state decide what a start does: the "isFirstStart"
 * preferences, with a start count and a version, and the device table in hremote.db. dropDevices
 * empties that table so a later count shows whether a start copied the library again (4 rows) or
 * not (0). startOnce opens one fresh RemoteStartActivity and returns the intent it started.
 */
package com.sytavan.kt;

import static com.sytavan.kt.AppHost.app;
import static com.sytavan.kt.AppHost.follow;
import static com.sytavan.kt.AppHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.Device;
import com.sysatix.hremote.data.sql.model.Userremote;
import com.sysatix.hremote.lib.LibraryCopier;
import com.yaokongqikfx.ll.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Inserts one Userremote with a fixed icon and rid 1, taking its name, did and sort from the
     * arguments.
     */
    static void saveRemote(String name, int did, int sort) throws Exception {
        Userremote u = new Userremote();
        u.name = name;
        u.icon = "picture_tv.png";
        u.did = did;
        u.rid = 1;
        u.sort = sort;
        SqlHelper.insertToDb(Collections.singletonList(u));
    }

    static void dropDevices() {
        // Opens the app's database file directly, outside SqlHelper, and deletes every device row.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("hremote.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        db.delete("device", null, null);
        db.close();
    }

    @Test
    public void launcherPreparesLibraryKeepingUserRemotesAndOpensGuide() throws Exception {
        assertTrue(app() instanceof HRemoteApp);
        assertSame(app(), ContextWrap.getApplicationContext());
        // Copies the library, adds a user remote, then empties the devices. The launch must then
        // restore all 4 devices and keep the single user remote, leaving the library version at
        // "1.0".
        new LibraryCopier(app()).copyLibrary();
        saveRemote("客厅电视", 1, 0);
        dropDevices();

        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = open(SplashActivity.class, launch);
        // The splash hands on to RemoteStartActivity and finishes itself, so back cannot return to
        // it.
        follow(RemoteStartActivity.class);
        assertTrue(splash.isFinishing());
        follow(RemoteStartWelcome.class);

        assertEquals(4, SqlHelper.readFromDb(Device.class).size());
        List<Base> remotes = SqlHelper.readFromDb(Userremote.class);
        assertEquals(1, remotes.size());
        assertEquals("客厅电视", ((Userremote) remotes.get(0)).name);
        assertEquals("1.0", ContextWrap.getSettings().versionlib);
    }

    @Test
    public void guideHasFourPagesFollowingTheDotsAndLastPageStartsMain() {
        RemoteStartWelcome guide = open(RemoteStartWelcome.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        View dots = guide.findViewById(R.id.indicator);
        assertEquals(4, pager.getAdapter().getCount());
        // The start button is not present on the guide's first page.
        assertNull(guide.findViewById(R.id.btn_start));
        pager.setCurrentItem(3, false);
        // From the last page (index 3), a tap at the left edge of the dots moves back one page to
        // index 2, not to page 0.
        tap(dots, 0);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3, false);
        // Idling lets the last page's view be built, after which its start button exists and can
        // be clicked.
        AppHost.idle();
        guide.findViewById(R.id.btn_start).performClick();
        Intent main = AppHost.nextStarted();
        assertEquals(RemoteMainFragmentActivity.class.getName(), main.getComponent().getClassName());
        // The guide starts the main screen with the "updatecheck" extra set to 1 and finishes
        // itself.
        assertEquals(1, main.getIntExtra("updatecheck", 0));
        assertTrue(guide.isFinishing());

        // a page the system rebuilds after the activity is recreated gets only its class and arguments
        Bundle saved = GuideFragment.newInstance(R.layout.director4).getArguments();
        // Fragment.instantiate gives only the class and the saved arguments, so GuideFragment must
        // rebuild its page from those arguments alone. The director4 page must still contain the
        // start button.
        Fragment rebuilt = Fragment.instantiate(guide, GuideFragment.class.getName(), saved);
        assertNotNull(rebuilt.onCreateView(LayoutInflater.from(guide), null, null).findViewById(R.id.btn_start));
    }

    private static void tap(View view, float x) {
        // Both events use time 0 and y 1; only x varies. Idling afterwards lets the pager settle
        // before the test reads the current page.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        AppHost.idle();
    }

    private Intent startOnce() {
        open(RemoteStartActivity.class);
        return AppHost.nextStarted();
    }

    @Test
    public void guideOnFirstTwoStartsAndAfterVersionChangeMainOtherwise() throws Exception {
        // The first two starts both go to the guide.
        assertEquals(RemoteStartWelcome.class.getName(), startOnce().getComponent().getClassName());
        assertEquals(RemoteStartWelcome.class.getName(), startOnce().getComponent().getClassName());
        dropDevices();
        // The third start goes to the main screen with "updatecheck" 1, and the emptied device
        // table stays at 0 rows, so this start does not copy the library again.
        Intent third = startOnce();
        assertEquals(RemoteMainFragmentActivity.class.getName(), third.getComponent().getClassName());
        assertEquals(1, third.getIntExtra("updatecheck", 0));
        assertEquals(0, SqlHelper.readFromDb(Device.class).size());

        // A later start count (5) with an older stored version ("0.9") brings the guide back,
        // raises the count to 6 and copies the library again (4 devices). The next start after
        // that goes to the main screen.
        app().getSharedPreferences("isFirstStart", 0).edit().putInt("count", 5).putString("version", "0.9").commit();
        assertEquals(RemoteStartWelcome.class.getName(), startOnce().getComponent().getClassName());
        assertEquals(6, app().getSharedPreferences("isFirstStart", 0).getInt("count", 0));
        assertEquals(4, SqlHelper.readFromDb(Device.class).size());
        assertEquals(RemoteMainFragmentActivity.class.getName(), startOnce().getComponent().getClassName());
    }
}
