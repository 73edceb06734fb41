/*
 * Checks how RemotePannelFragment turns air-conditioner key presses into infrared sends, using a
 * synthetic code table placed in its static remoteCodeJson. table builds every key name the
 * fragment may look up and stores entry i with a src ending in i. press calls sendIrCode through
 * an IrEmitterStub and maps each sent pattern's first element back to its key name, so assertions
 * read as key names. The fragment's air-conditioner state lives in the static airStatus and
 * carries over between presses, so within a test each assertion depends on the presses before it.
 * tearDown clears remoteCodeJson so the next test starts without a table.
 */
package com.sytavan.kt;

import static com.sytavan.kt.AppHost.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Airstatus;
import com.sysatix.hremote.data.sql.model.Userremote;
import com.sysatix.hremote.lib.LibraryCopier;
import com.yaokongqikfx.ll.R;

import host.IrEmitterStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemotePannelFragmentTest {
    /**
     * Key codes 100 to 106, the values the panel's air-conditioner buttons pass to sendIrCode as
     * strings.
     */
    private static final int POWER = 0x64, MODE = 0x65, UP = 0x66, DOWN = 0x67, SPEED = 0x68, SWING = 0x69, POS = 0x6A;
    private IrEmitterStub ir;
    private RemotePannelFragment f;
    /**
     * Every key name in table order; index i is the key whose entry ends in i, which is how press
     * names what was sent.
     */
    private final List<String> keys = new ArrayList<>();

    @Before
    public void setUp() {
        ir = IrEmitterStub.install();
        f = new RemotePannelFragment();
    }

    @After
    public void tearDown() {
        RemotePannelFragment.remoteCodeJson = null;
    }

    /** A table holding every state key but the missing ones, key i sent as the pattern [i, i]. */
    private void table(int version, String... missing) throws Exception {
        // Rebuilt on each call, and the order matters because a key's index is its code.
        keys.clear();
        keys.addAll(Arrays.asList("on", "off"));
        // Modes r, h, a, d and w; temperatures 15 to 30, where the slot for 15 is written with an
        // empty temperature, giving keys such as aa or a_s0__u0_l0_p0 for modes that send none.
        for (char m : "rhadw".toCharArray()) {
            for (int t = 15; t <= 30; t++) {
                String ts = t == 15 ? "" : String.valueOf(t);
                // Version 1 key: a, then the mode, then the temperature, such as ar25.
                keys.add("a" + m + ts);
                // k from 0 to 15 splits into speed k>>2 (0 to 3), u bit k>>1&1 and l bit k&1; k=6
                // gives s1, u1, l0. In all there are 2 + 5 × 16 × 17 = 1362 keys.
                for (int k = 0; k < 16; k++) {
                    keys.add(m + "_s" + (k >> 2) + "_" + ts + "_u" + (k >> 1 & 1) + "_l" + (k & 1) + "_p0");
                }
            }
        }
        JSONObject codes = new JSONObject();
        for (int i = 0; i < keys.size(); i++) {
            // A left-out key gets no entry at all, which is how the tests make a code missing.
            if (!Arrays.asList(missing).contains(keys.get(i))) {
                codes.put(keys.get(i), new JSONObject().put("src", "0,1000000," + i));
            }
        }
        // rc_command holds the table as a JSON string rather than a nested object, and v selects
        // the key scheme.
        RemotePannelFragment.remoteCodeJson = new JSONObject().put("v", version).put("rc_command", codes.toString());
    }

    /** Presses an air-conditioner key as its button does (ButtonKeys' "100".."106"); the keys sent. */
    private String press(int key) {
        // Cleared first so only this press's sends are returned; an empty string means nothing was
        // sent.
        ir.sent.clear();
        f.sendIrCode(String.valueOf(key), app());
        StringBuilder sb = new StringBuilder();
        for (IrEmitterStub.Sent s : ir.sent) {
            sb.append(sb.length() > 0 ? " " : "").append(keys.get(s.pattern[0]));
        }
        return sb.toString();
    }

    private void repeat(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    @Test
    public void version3StepsModeTemperatureSpeedAndSwing() throws Exception {
        table(3);
        // Power from off sends on, then the state key; that key carries u1 while the next one
        // carries u0.
        assertEquals("on r_s0_25_u1_l0_p0", press(POWER));
        assertEquals("h_s0_25_u0_l0_p0", press(MODE));
        // Modes a and d carry no temperature, so UP here sends the same key again.
        assertEquals("a_s0__u0_l0_p0", press(MODE));
        assertEquals("a_s0__u0_l0_p0", press(UP));
        // Mode d sends speed 1, and SPEED leaves it there.
        assertEquals("d_s1__u0_l0_p0", press(MODE));
        assertEquals("d_s1__u0_l0_p0", press(SPEED));
        // In w, speed cycles 1, 2, 3 and back to 1, skipping 0.
        assertEquals("w_s1_25_u0_l0_p0", press(MODE));
        assertEquals("w_s2_25_u0_l0_p0", press(SPEED));
        assertEquals("w_s3_25_u0_l0_p0", press(SPEED));
        assertEquals("w_s1_25_u0_l0_p0", press(SPEED));
        assertEquals("r_s1_25_u0_l0_p0", press(MODE));
        // In r, speed runs 1, 2, 3 and then 0.
        repeat(SPEED, 2);
        assertEquals("r_s0_25_u0_l0_p0", press(SPEED));
        // 25 + 5 = 30, and the sixth UP stays at 30.
        repeat(UP, 5);
        assertEquals("r_s0_30_u0_l0_p0", press(UP));
        // 30 − 14 = 16, and one more DOWN stays at 16, so temperature is held to 16..30.
        repeat(DOWN, 14);
        assertEquals("r_s0_16_u0_l0_p0", press(DOWN));
        // SWING flips the u bit and POS flips the l bit, independently.
        assertEquals("r_s0_16_u1_l0_p0", press(SWING));
        assertEquals("r_s0_16_u1_l1_p0", press(POS));
        assertEquals("r_s0_16_u0_l1_p0", press(SWING));
        assertEquals("off", press(POWER));
        assertEquals("off", RemotePannelFragment.airStatus.powerStatus);
    }

    @Test
    public void missingCodesChangeTheStateOnlyAndPowerOnRetriesItsPair() throws Exception {
        table(3, "h_s0_25_u0_l0_p0");
        assertEquals("on r_s0_25_u1_l0_p0", press(POWER));
        // With the h key missing nothing is sent, yet the mode still moves on.
        assertEquals("", press(MODE));
        assertEquals("h", RemotePannelFragment.airStatus.airMode);

        f = new RemotePannelFragment();
        table(3, "r_s0_25_u1_l0_p0");
        // Without the power-on state key only on goes out, and the next press sends on again
        // instead of a state key, while the temperature still steps to 26.
        assertEquals("on", press(POWER));
        assertEquals("on", press(UP));
        assertEquals("26", RemotePannelFragment.airStatus.airTemperature);
    }

    @Test
    public void version1KeysAreModeAndTemperatureOnly() throws Exception {
        table(1);
        // Version 1 keys name only mode and temperature.
        assertEquals("on ar25", press(POWER));
        assertEquals("ar26", press(UP));
        assertEquals("ah26", press(MODE));
        // As in version 3, modes a and d send no temperature.
        assertEquals("aa", press(MODE));
        assertEquals("ad", press(MODE));
        assertEquals("ad", press(DOWN));
        assertEquals("aw", press(MODE));
        assertEquals("aw24", press(DOWN));
        // Version 1 has no speed, swing or position keys; each of them sends nothing and shows the
        // unsupported-key toast.
        for (int key : new int[]{SPEED, SWING, POS}) {
            assertEquals("", press(key));
            assertEquals("该空调机型不支持该按键", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("ar24", press(MODE));
        // Steps through h, a and d.
        repeat(MODE, 3);
        assertEquals("aw", press(MODE));
        assertEquals("ar25", press(MODE));
        assertEquals("0", RemotePannelFragment.airStatus.windySpeed);
        assertEquals("off", press(POWER));

        f = new RemotePannelFragment();
        // With its power-on state key missing, version 1 power sends only on.
        table(1, "ar25");
        assertEquals("on", press(POWER));
    }

    @Test
    public void otherVersionsAndNoTableSendNothing() throws Exception {
        // Version 2 sends nothing, and neither does a null table; power stays off.
        table(2);
        assertEquals("", press(POWER));
        RemotePannelFragment.remoteCodeJson = null;
        assertEquals("", press(POWER));
        assertEquals("off", RemotePannelFragment.airStatus.powerStatus);
    }

    @Test
    public void withAudioswitchOffTheAirConditionerPanelSendsFromTheDownloadedTable() throws Exception {
        new LibraryCopier(app()).copyLibrary();
        table(3);
        Userremote ac = new Userremote();
        ac.name = "格力空调";
        ac.rid = 201;
        ac.rtype = 1;
        ac.did = 2;
        ac.json = RemotePannelFragment.remoteCodeJson.toString();
        SqlHelper.insertToDb(Arrays.asList(ac));
        // Read back so ac carries the _id given on insert; the panel is opened with it and the
        // saved state must point to it.
        ac = (Userremote) SqlHelper.readFromDb(Userremote.class).get(0);
        // Cleared so the panel must take the table from the stored row's json.
        RemotePannelFragment.remoteCodeJson = null;
        // With audioswitch false the sends are expected to reach the IR emitter stub.
        ContextWrap.updateSetting("audioswitch", false);

        RemotePannelMainActivity panel = open(RemotePannelMainActivity.class,
                new Intent(app(), RemotePannelMainActivity.class).putExtra("whitch", 0).putExtra("_id", ac._id));
        panel.findViewById(R.id.btn_ac_power).performClick();
        panel.findViewById(R.id.btn_ac_tmpadd).performClick();
        List<String> sent = new ArrayList<>();
        for (IrEmitterStub.Sent s : ir.sent) {
            sent.add(keys.get(s.pattern[0]));
        }
        // Power sends on plus the power-on state, and the temperature key sends the 26 state with
        // u0.
        assertEquals(Arrays.asList("on", "r_s0_25_u1_l0_p0", "r_s0_26_u0_l0_p0"), sent);
        assertEquals("26", ((TextView) panel.findViewById(R.id.tv_ac_tmp)).getText().toString());
        assertEquals("制冷", ((TextView) panel.findViewById(R.id.tv_ac_mode)).getText().toString());
        // The panel's state is saved as an Airstatus row linked to the remote's _id.
        Airstatus saved = (Airstatus) SqlHelper.readFromDb(Airstatus.class).get(0);
        assertEquals(ac._id, saved.uid);
        assertEquals("on", saved.onoff);
        assertEquals("26", saved.temperature);
    }
}
