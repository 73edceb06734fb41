/*
 * Checks the settings screen reached from the main activity's menu, where switches, the
 * orientation button and the library update write to ContextWrap settings and the database. Each
 * test starts from openSettings, which copies the library, opens RemoteMainFragmentActivity and
 * selects the settings menu item. Tests read stored values straight from ContextWrap.getSettings
 * and check their effects: vibration from FeedbackHelper, the activity's requested orientation,
 * and the devices and user remotes left after a library update.
 */
package com.sytavan.kt;

import static com.sytavan.kt.AppHost.app;
import static com.sytavan.kt.AppHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Device;
import com.sysatix.hremote.data.sql.model.Userremote;
import com.sysatix.hremote.lib.LibraryCopier;
import com.sysatix.hremote.util.FeedbackHelper;
import com.yaokongqikfx.ll.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private RemoteMainFragmentActivity main;

    @Before
    public void openSettings() throws Exception {
        new LibraryCopier(app()).copyLibrary();
        main = open(RemoteMainFragmentActivity.class);
        MainScreenTest.menuItem(main, R.id.setting_menu);
        // The menu item must put the settings fragment in the content area.
        assertTrue(MainScreenTest.content(main) instanceof RemoteSettingFragment);
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    @Test
    public void switchesAreStoredAndVibrationFollowsThem() {
        // Shadow of the system vibrator, used to see whether feedback vibrates.
        ShadowVibrator vibrator = shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE));
        CompoundButton shake = (CompoundButton) view(R.id.shake_on);
        CompoundButton update = (CompoundButton) view(R.id.update_on);
        assertTrue(shake.isChecked());
        assertFalse(update.isChecked());
        // Kept to check that neither switch writes remoteSingleType.
        int singleType = ContextWrap.getSettings().remoteSingleType;

        shake.performClick();
        assertFalse(ContextWrap.getSettings().vibrator_on);
        // reset clears earlier vibration so isVibrating reflects only the next feedback.
        ShadowVibrator.reset();
        FeedbackHelper.playFeedback();
        assertFalse(vibrator.isVibrating());
        shake.performClick();
        ShadowVibrator.reset();
        FeedbackHelper.playFeedback();
        // Turning the shake switch back on restores vibration.
        assertTrue(vibrator.isVibrating());
        // each switch stores its own setting only
        assertFalse(ContextWrap.getSettings().auto_updateLib);
        assertEquals(singleType, ContextWrap.getSettings().remoteSingleType);

        update.performClick();
        assertTrue(ContextWrap.getSettings().auto_updateLib);
        assertEquals(singleType, ContextWrap.getSettings().remoteSingleType);
        update.performClick();
        assertFalse(ContextWrap.getSettings().auto_updateLib);
    }

    @Test
    public void orientationCyclesNormalAutoReverseStoredAndApplied() {
        // Auto-rotation off at the start, so the label reads normal.
        Settings.System.putInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        TextView label = (TextView) view(R.id.txt_portrait);
        assertEquals(app().getString(R.string.normal), label.getText().toString());
        // Each click moves normal to auto to reverse to normal, storing 2, 0 and 1 and applying
        // the matching portrait orientation.
        int[] stored = {2, 0, 1};
        int[] labels = {R.string.autorotate, R.string.reverse, R.string.normal};
        int[] applied = {ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT};
        for (int i = 0; i < 3; i++) {
            view(R.id.btn_portrait).performClick();
            assertEquals(stored[i], ContextWrap.getSettings().screenPORTRAIT);
            assertEquals(app().getString(labels[i]), label.getText().toString());
            assertEquals(applied[i], main.getRequestedOrientation());
        }
        // After the full cycle, system auto-rotation reads 1 and rotationstatus reads 0.
        assertEquals(1, Settings.System.getInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        assertEquals(0, ContextWrap.getSettings().rotationstatus);

        // Two clicks from normal reach reverse (stored 0), and a newly opened main activity
        // applies it.
        view(R.id.btn_portrait).performClick();
        view(R.id.btn_portrait).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
                open(RemoteMainFragmentActivity.class).getRequestedOrientation());
    }

    @Test
    public void updateLibraryCopiesAgainKeepingUserRemotesAndShowsVersion() throws Exception {
        // Starts from an empty device table with one saved user remote.
        StartTest.dropDevices();
        StartTest.saveRemote("书房机顶盒", 3, 0);
        View progress = view(R.id.progressBar1);
        View button = view(R.id.btn_updatelib);
        button.performClick();
        // While the update runs, the progress bar is shown and the button disabled.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertFalse(button.isEnabled());
        // Polls in 100 ms steps for up to 5 s until the progress bar is gone.
        for (int waited = 0; progress.getVisibility() == View.VISIBLE && waited < 5000; waited += 100) {
            AppHost.idle(100);
        }
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(button.isEnabled());
        // The label then shows the library version ykq1.0.
        assertEquals("ykq1.0", ((TextView) view(R.id.updatetime)).getText().toString());
        // The copy restores four devices, and the user remote saved before it survives.
        assertEquals(4, SqlHelper.readFromDb(Device.class).size());
        assertEquals("书房机顶盒", ((Userremote) SqlHelper.readFromDb(Userremote.class).get(0)).name);
    }
}
