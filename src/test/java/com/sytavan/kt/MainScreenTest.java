/*
 * Exercises the main screen: the side menu's page switching and message badge, a one-time dialog
 * shown on one phone manufacturer, and the double back press that exits. A @Before step copies the
 * library and resets the activity's private static first-launch flag by reflection, so each open
 * behaves like a first launch. The dialog test calls that step again to stand in for a new
 * process.
 */
package com.sytavan.kt;

import static com.sytavan.kt.AppHost.app;
import static com.sytavan.kt.AppHost.idle;
import static com.sytavan.kt.AppHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Userremote;
import com.sysatix.hremote.lib.LibraryCopier;
import com.sysatix.hremote.views.remote.RemoteFragment;
import com.yaokongqikfx.ll.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void freshProcess() throws Exception {
        // Puts the library database in place, so the main screen has remotes tables to read.
        new LibraryCopier(app()).copyLibrary();
        // firstLaunch is a private static field: setBoolean(null, …) reaches it without an
        // instance. It must be reset because static state outlives a single activity.
        Field first = RemoteMainFragmentActivity.class.getDeclaredField("firstLaunch");
        first.setAccessible(true);
        first.setBoolean(null, true);
    }

    static Object content(RemoteMainFragmentActivity main) {
        // The current page is whatever fragment sits in the content frame.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void menuItem(RemoteMainFragmentActivity main, int id) {
        main.findViewById(id).performClick();
        // The idle of 100 ms lets the fragment switch commit before the caller checks the page.
        AppHost.idle(100);
    }

    static void key(RemoteMainFragmentActivity main, int code) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idle();
    }

    @Test
    public void sideMenuSwitchesPagesAndShowsMessageCount() {
        RemoteMainFragmentActivity main = open(RemoteMainFragmentActivity.class);
        View menu = main.findViewById(R.id.menu_frame);
        assertTrue(content(main) instanceof RemoteListFragment);
        assertEquals(View.GONE, menu.getVisibility());
        main.findViewById(R.id.menu).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The menu key toggles the side menu, closing it when open.
        key(main, KeyEvent.KEYCODE_MENU);
        assertEquals(View.GONE, menu.getVisibility());

        int[] items = {R.id.setting_menu, R.id.usehelp, R.id.about_menu, R.id.remotelist_menu};
        Class<?>[] pages = {RemoteSettingFragment.class, HelpFragment.class, AboutFragment.class,
                RemoteListFragment.class};
        for (int i = 0; i < items.length; i++) {
            menuItem(main, items[i]);
            assertEquals(pages[i], content(main).getClass());
            // Picking a page leaves the menu open, so each loop pass closes it again with the menu
            // key.
            assertEquals(View.VISIBLE, menu.getVisibility());
            key(main, KeyEvent.KEYCODE_MENU);
        }
        Object list = content(main);
        // Picking the list page while it is showing keeps the same fragment instance instead of
        // replacing it.
        menuItem(main, R.id.remotelist_menu);
        assertEquals(list, content(main));
        assertEquals(View.VISIBLE, menu.getVisibility());

        TextView badge = (TextView) main.findViewById(R.id.btn_menu_num);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // The message-count broadcast drives both the badge text and the menu button's prompt
        // background; a count of 0 hides the badge.
        app().sendBroadcast(new Intent(GlobalVar.GET_MESSAGE).putExtra("msgCount", 3));
        idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        assertEquals(R.drawable.btn_menu_prompt,
                shadowOf(((RemoteFragment) list).menuButton.getBackground()).getCreatedFromResId());
        app().sendBroadcast(new Intent(GlobalVar.GET_MESSAGE).putExtra("msgCount", 0));
        idle();
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void dolbyDialogOnXiaomiUntilNeverShow() throws Exception {
        // With Robolectric's default manufacturer no dialog appears.
        open(RemoteMainFragmentActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Resetting firstLaunch lets the next open run its first-launch checks again under the
        // changed manufacturer.
        freshProcess();
        ShadowBuild.setManufacturer("Xiaomi");
        open(RemoteMainFragmentActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.isdobi), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive answer records 1 under "dobi" in the "isFirstStart" preferences, and that
        // value suppresses the dialog on the next first launch.
        assertEquals(1, app().getSharedPreferences("isFirstStart", 0).getInt("dobi", 0));

        // Clears the recorded dialog so the null check below cannot pass or fail because of the
        // earlier one.
        ShadowAlertDialog.reset();
        freshProcess();
        open(RemoteMainFragmentActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsSavingListOrder() throws Exception {
        // Sort values 20 and 10 put the television first; exiting is expected to renumber them to
        // list positions 0 and 1.
        StartTest.saveRemote("卧室空调", 2, 20);
        StartTest.saveRemote("客厅电视", 1, 10);
        ContextWrap.updateSetting("rotationstatus", 0);
        Settings.System.putInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        RemoteMainFragmentActivity main = open(RemoteMainFragmentActivity.class);

        key(main, KeyEvent.KEYCODE_BACK);
        assertEquals(app().getString(R.string.onemoretoexit), ShadowToast.getTextOfLatestToast());
        // Sleeps past the two-second window, so the next back press only shows the toast again.
        Thread.sleep(2100);
        ShadowToast.reset();
        key(main, KeyEvent.KEYCODE_BACK);
        assertEquals(app().getString(R.string.onemoretoexit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // Nothing has been saved yet, because the stored sort is still the original 20.
        assertEquals(20, ((Userremote) SqlHelper.readFromDb(Userremote.class, "name=?",
                new String[] {"卧室空调"}, null, null).get(0)).sort);

        // This press is within two seconds of the previous one, so the activity finishes and the
        // process is killed.
        key(main, KeyEvent.KEYCODE_BACK);
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(1, ((Userremote) SqlHelper.readFromDb(Userremote.class, "name=?",
                new String[] {"卧室空调"}, null, null).get(0)).sort);
        assertEquals(0, ((Userremote) SqlHelper.readFromDb(Userremote.class, "name=?",
                new String[] {"客厅电视"}, null, null).get(0)).sort);
        // After exit, the app's rotation setting reads 1 and the system accelerometer rotation
        // reads 0, where they were 0 and 1 before.
        assertEquals(1, ContextWrap.getSettings().rotationstatus);
        assertEquals(0, Settings.System.getInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1));
    }
}
