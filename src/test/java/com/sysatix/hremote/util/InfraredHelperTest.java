/*
 * Tests how InfraredHelper sends a pattern text "0,frequency,count,count,...": through the phone's
 * ConsumerIrManager when one exists, otherwise as audio through an AudioTrack. It also covers
 * parseIntArray, and NetRequestUtil.postRequest against a local CodeServer, checking the logged
 * URL and the answers.
 */
package com.sysatix.hremote.util;

import static com.sytavan.kt.AppHost.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.util.Log;

import com.selrerel.net.NetRequestCallback;
import com.selrerel.net.NetRequestUtil;

import host.CodeServer;
import host.IrEmitterStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InfraredHelperTest {

    @Test
    public void sendsThroughThePhonesEmitterInMicroseconds() {
        // The stub records the frequency and pattern of each transmit call.
        IrEmitterStub ir = IrEmitterStub.install();
        assertTrue(InfraredHelper.sendInfrared(app(), "0,40000,342,171,21"));
        assertEquals(40000, ir.sent.get(0).frequency);
        // Counts are carrier cycles, turned into microseconds at 25 µs per cycle at 40 kHz: 342
        // gives 8550, 171 gives 4275 and 21 gives 525. The expected pattern has four entries, with
        // 525 twice.
        assertArrayEquals(new int[]{8550, 4275, 525, 525}, ir.sent.get(0).pattern);
        // A frequency with no counts is refused, and nothing more is sent.
        assertFalse(InfraredHelper.sendInfrared(app(), "0,40000"));
        assertEquals(1, ir.sent.size());
    }

    @Test
    public void withoutAnEmitterThePlugInPlaysThePattern() {
        // With no CONSUMER_IR_SERVICE, the helper must fall back to audio.
        ShadowServiceManager.setServiceAvailability(Context.CONSUMER_IR_SERVICE, false);
        List<Integer> played = new ArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.add(data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            // Each count becomes count × 48000 / 40000 samples, rounded down: 342 gives 410, 171
            // gives 205 and 21 gives 25. Each stereo 16-bit frame takes four bytes, and all of
            // them arrive in one write.
            assertTrue(InfraredHelper.sendInfrared(app(), "0,40000,342,171,21"));
        } finally {
            // Removed in finally because the listener is registered through a static method and
            // would otherwise see later tests' audio.
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
        // 342, 171 and 21 cycles at 40 kHz as 48 kHz stereo 16-bit samples
        assertEquals(Collections.singletonList((410 + 205 + 25) * 4), played);
    }

    @Test
    public void parseIntArrayTrimsEntriesAndRefusesEmptyOnes() {
        // Spaces around entries are trimmed; an empty entry between commas throws
        // NumberFormatException.
        assertArrayEquals(new int[]{0, 38000, 342}, InfraredHelper.parseIntArray(" 0, 38000 ,342"));
        try {
            InfraredHelper.parseIntArray("0,,342");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void postRequestPutsTheParamsInTheUrl() throws Exception {
        // Making the bare tag loggable enables LogUtil's debug line, which is written under
        // "wfl_url".
        ShadowLog.setLoggable("url", Log.DEBUG);
        List<String> answers = Collections.synchronizedList(new ArrayList<>());
        NetRequestCallback callback = new NetRequestCallback() {
            public void onSuccess(String result) {
                answers.add(result);
            }

            public void onFailure(String result) {
                answers.add("failed");
            }
        };
        String base = "https://codes.example:5880/infraredCode/get?";
        // LinkedHashMap keeps insertion order, and the expected URL's parameter order relies on
        // it.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("name", "格力");
        params.put("type", "7");
        params.put("number", "-1");
        // This value tests encoding: a space becomes %20 rather than +, & becomes %26 and =
        // becomes %3D. The Chinese name is sent as UTF-8 percent bytes.
        params.put("model", "KFR 35&GW=1");
        CodeServer server = CodeServer.start();
        try {
            NetRequestUtil.getInstance(app()).postRequest(base, params, callback);
            until(() -> answers.size() == 1);
            // Empty params leave the URL as the bare base, and this request ends in onFailure.
            NetRequestUtil.getInstance(app()).postRequest(base, new LinkedHashMap<>(), callback);
            until(() -> answers.size() == 2);
        } finally {
            server.stop();
        }
        assertEquals(base + "name=%E6%A0%BC%E5%8A%9B&type=7&number=-1&model=KFR%2035%26GW%3D1", ShadowLog.getLogsForTag("wfl_url").get(0).msg);
        // The first answer is the server's JSON, with count 3.
        assertEquals(3, new JSONObject(answers.get(0)).getInt("count"));
        assertEquals(base, ShadowLog.getLogsForTag("wfl_url").get(1).msg);
        assertEquals("failed", answers.get(1));
    }
}
