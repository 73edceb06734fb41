/*
 * Tests DialogHelper.requestCodes against a local CodeServer. Codes for a brand are fetched behind
 * a loading dialog and stored in the AirCodes and BrandCodesCount tables. Once the server is
 * stopped, they are answered from those tables. Each request waits for the Handler.Callback to get
 * a message and checks what it got.
 */
package com.sysatix.hremote.util;

import static com.sytavan.kt.AppHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.sysatix.hremote.data.sql.model.AirCodes;
import com.sysatix.hremote.data.sql.model.BrandCodesCount;
import com.sysatix.hremote.lib.LibraryCopier;
import com.yaokongqikfx.ll.R;

import host.CodeServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    /**
     * Synchronized because the test thread reads the list while the request may add to it.
     */
    private final List<Message> got = Collections.synchronizedList(new ArrayList<>());
    private final Handler.Callback callback = msg -> got.add(msg);
    private Activity activity;
    private CodeServer server;

    /**
     * Copies the library, opens a bare Activity to host the dialogs, and starts the server that
     * tearDown stops.
     */
    @Before
    public void setUp() throws Exception {
        new LibraryCopier(app()).copyLibrary();
        activity = Robolectric.setupActivity(Activity.class);
        server = CodeServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits until one new message arrives, then idles the main looper so posted work, such as
     * closing the dialog, runs. Returns that message.
     */
    private Message request(int number) {
        int before = got.size();
        DialogHelper.requestCodes(activity, "格力", number, callback);
        until(() -> got.size() > before);
        idle();
        return got.get(before);
    }

    @Test
    public void codesAreFetchedWithALoadingDialogAndThenAnsweredFromTheCache() throws Exception {
        // Number -1 asks for the brand's code count; the server's count of 3 is stored.
        request(-1);
        assertEquals(3, BrandCodesCount.getBrandCodesCount("格力").count);
        JSONObject entry = (JSONObject) request(1).obj;
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("正在检查码库..", ((TextView) loading.findViewById(R.id.tipTextView)).getText().toString());
        // The loading dialog showed the checking text and was closed once the answer came.
        assertFalse(loading.isShowing());
        assertEquals(2, entry.getInt("id"));
        AirCodes cached = AirCodes.getAirCodes("格力", 1);
        // The entry is cached under its brand and number, with its rid, its next id and the exact
        // JSON text.
        assertEquals("202", cached.rid);
        assertEquals(2, cached.nextId);
        assertEquals(entry.toString(), cached.jsonCode);

        server.stop();
        // Resets the result and count, so the lastResult and brandCodeCount checks below show
        // values set by the requests that follow.
        InfraredHelper.cacheResult(null, 0);
        // With the server down, -1 gives a null obj, yet brandCodeCount reads 3 again.
        assertNull(request(-1).obj);
        assertEquals(3, InfraredHelper.brandCodeCount);
        assertEquals(entry.toString(), request(1).obj.toString());
        assertEquals(2, InfraredHelper.lastResult.getInt("id"));
        // Answers from the cache open no new dialog.
        assertSame(loading, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailureHandsTheCallbackNull() {
        // A number the server cannot answer gives a null message and caches nothing.
        assertNull(request(3));
        assertNull(AirCodes.getAirCodes("格力", 3));
        server.stop();
        // With the server down, number 0 fails the same way, its dialog is closed, and no count is
        // stored.
        assertNull(request(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AirCodes.getAirCodes("格力", 0));
        assertNull(BrandCodesCount.getBrandCodesCount("格力"));
    }
}
