/*
 * Checks ButtonKeys' mapping from a button's view id to its key name and code, for every key
 * listed in KEYS. Each entry's id is found in R.id by reflection and set on a bare View. Both
 * lookups are then compared with the expected strings.
 */
package com.sytavan.kt;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.yaokongqikfx.ll.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonKeysTest {

    // view id (less "btn_"), name, code
    private static final String KEYS = "ac_power power 100, ac_mode mode 101, ac_tmpadd tmp+ 102, ac_tmpdesc tmp- 103, "
            + "ac_speed speed 104, ac_wind wind 106, ac_autowind autoWind 105, box_power power 20C, box_up up 211, "
            + "box_left left 213, bestv_home home 22E, box_ok2 ok 215, box_down down 212, box_right right 214, "
            + "box_back back 21C, box_voldesc vol- 210, box_voladd vol+ 20F, box_1 1 200, box_2 2 201, box_3 3 202, "
            + "box_4 4 203, box_5 5 204, box_6 6 205, box_7 7 206, box_8 8 207, box_9 9 208, bestv_star * 20A, "
            + "box_0 0 209, bestv_jing # 20B, box_mute mute 221, box_chadd ch+ 20D, box_chdesc ch- 20E, box_ok ok 215, "
            + "box_turn turn 22C, box_menu menu 217, box_out out 216, dslr_takepicture takepicture 300, "
            + "tv_power power 000, tv_avtv av/tv 001, tv_mute mute 006, tv_voladd vol+ 002, tv_voldesc vol- 003, "
            + "tv_chadd ch+ 004, tv_chdesc ch- 005, tv_1 1 00B, tv_2 2 00C, tv_3 3 00D, tv_4 4 00E, tv_5 5 00F, "
            + "tv_6 6 010, tv_7 7 011, tv_8 8 012, tv_9 9 013, tv_clear clear 014, tv_0 0 00A, tv_turn turn 01B, "
            + "tv_back back 02A, tv_menu menu 015, tv_out out 02B, tv_up up 016, tv_left left 018, tv_ok ok 01A, "
            + "tv_right right 019, tv_down down 017, tv_home home 02C";

    /**
     * A bare View with only an id, so ButtonKeys has to decide by the id alone.
     */
    private static View key(int id) {
        View v = new View(AppHost.app());
        v.setId(id);
        return v;
    }

    @Test
    public void namesAndCodes() throws Exception {
        // Entries split on ", " and then on single spaces into view id, name and code. Codes are
        // compared as text, so leading zeros such as "000" must match exactly. btn_box_ok and
        // btn_box_ok2 both expect ok 215.
        for (String entry : KEYS.split(", ")) {
            String[] k = entry.split(" ");
            // A missing btn_ field throws NoSuchFieldException, so a renamed layout id fails the
            // test.
            View v = key(R.id.class.getField("btn_" + k[0]).getInt(null));
            // The view id is the assertion message, naming the key that failed.
            assertEquals(k[0], k[2], ButtonKeys.getKeyCode(v));
            assertEquals(k[0], k[1], ButtonKeys.getKeyName(v));
        }
        // the box's TV button opens the small panel: no key of its own
        assertEquals("", ButtonKeys.getKeyCode(key(R.id.btn_box_tv)));
        assertEquals("", ButtonKeys.getKeyName(key(R.id.btn_box_tv)));
    }
}
