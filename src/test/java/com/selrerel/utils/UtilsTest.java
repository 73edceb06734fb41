/*
 * Tests small static helpers under Robolectric: LogUtil's gating, the MD5 encoder, running shell
 * commands, resource lookup by name, URL building and opening app-market pages. The static
 * LogUtil.debugEnabled is shared by all tests, so it is cleared after each one.
 */
package com.selrerel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.yaokongqikfx.ll.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void quiet() {
        // The flag is static, so a test that turns it on would change what later tests log unless
        // it is cleared here.
        LogUtil.debugEnabled = false;
    }

    /**
     * LogUtil writes under the given tag with "wfl_" in front, so "a" is counted as "wfl_a".
     */
    private int logs(String tag) {
        return ShadowLog.getLogsForTag("wfl_" + tag).size();
    }

    @Test
    public void logUtilWritesOnlyWhenEnabledOrLoggable() {
        // With debugging off and the tag not loggable, none of the four methods may write.
        LogUtil.infoIfEnabled("a", "m");
        LogUtil.logError("a", "m");
        LogUtil.errorWithThrowable("a", "m", new Exception());
        LogUtil.logDebug("a", "m");
        assertEquals(0, logs("a"));
        // Loggability is set on the bare tag, not the "wfl_" one. It still lets logDebug write,
        // and at INFO level rather than DEBUG.
        ShadowLog.setLoggable("a", Log.DEBUG);
        LogUtil.logDebug("a", "m");
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("wfl_a").get(0).type);

        // With debugEnabled on, all four methods write; the second entry, from logError, is at
        // ERROR level.
        LogUtil.debugEnabled = true;
        LogUtil.infoIfEnabled("b", "m");
        LogUtil.logError("b", "m");
        LogUtil.errorWithThrowable("b", "m", new Exception());
        LogUtil.logDebug("b", "m");
        assertEquals(4, logs("b"));
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("wfl_b").get(1).type);
    }

    @Test
    public void md5IsUrlSafeBase64WithoutWrap() {
        // The expected text has 24 characters ending in "==", the Base64 length of a 16-byte
        // digest. Its underscore belongs only to the URL-safe alphabet, and no line break is
        // added.
        assertEquals("kAFQmDzST7DWlj99KOF_cg==", Md5Utils.encodeMd5("abc".getBytes()));
    }

    @Test
    public void execCommandGivesStdoutThenStderrOrEmpty() throws Exception {
        assertEquals("hi there\n", ProcessUtil.execCommand("echo hi there"));
        File file = File.createTempFile("proc", ".txt");
        // ls finds the first path and fails on the second, so stdout's line must come first and
        // stderr's message after it.
        String out = ProcessUtil.execCommand("ls " + file.getPath() + " " + file.getPath() + ".missing");
        assertTrue(out.startsWith(file.getPath() + "\n"));
        assertTrue(out.split("\n").length > 1);
        file.delete();
        // A command that cannot start yields an empty string rather than an exception.
        assertEquals("", ProcessUtil.execCommand("no-such-command-here"));

        // more on stderr than its pipe holds, before stdout closes
        File script = File.createTempFile("proc", ".sh");
        // If stdout were read to its end before stderr is drained, the child would block on the
        // full stderr pipe; the 10 s limit below turns such a hang into a failure.
        Files.write(script.toPath(), "head -c 200000 /dev/zero | tr '\\0' e >&2\necho done\n".getBytes());
        Future<String> run = Executors.newSingleThreadExecutor()
                .submit(() -> ProcessUtil.execCommand("sh " + script.getPath()));
        out = run.get(10, TimeUnit.SECONDS);
        assertTrue(out.startsWith("done\neeee"));
        // The exact length shows that none of the 200000 e's were lost.
        assertEquals(200006, out.length());
        script.delete();
    }

    @Test
    public void resourceIdByNameOrZero() {
        assertEquals(R.string.onemoretoexit, ResourceUtil.getResourceId(app, "onemoretoexit", "string"));
        // An unknown name gives 0, Android's value for no resource.
        assertEquals(0, ResourceUtil.getResourceId(app, "no_such_name", "string"));
    }

    @Test
    public void urlBuilderJoinsControllerAndAction() {
        assertNull(UrlBuilder.buildUrl(null, "c", "a"));
        assertEquals("http://h/infraredCode/get?", UrlBuilder.buildUrl("http://h/", "infraredCode", "get"));
        assertEquals("http://h/c?", UrlBuilder.buildUrl("http://h/", "c", null));
        assertEquals("http://h//a?", UrlBuilder.buildUrl("http://h/", null, "a"));
    }

    @Test
    public void marketPageOpensInChosenOrAnyMarket() {
        assertTrue(AppMarketUtil.openMarket(app, "com.x", "com.market"));
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.x", market.getDataString());
        assertEquals("com.market", market.getPackage());
        // NEW_TASK is needed because the start comes from the application context, not from an
        // activity.
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        AppRateUtil.rateApp(app);
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
        // rateApp targets the app's own package and leaves the intent open to any market.
        assertNull(rate.getPackage());

        // With checkActivities on, an intent that no activity resolves throws
        // ActivityNotFoundException; openMarket must then return false instead of throwing.
        shadowOf(app).checkActivities(true);
        assertFalse(AppMarketUtil.openMarket(app, "com.x", null));
    }
}
