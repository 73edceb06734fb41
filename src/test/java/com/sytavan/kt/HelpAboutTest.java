/*
 * Checks the help and about pages reached from the main screen's side menu. The help test drives
 * the web view through its Robolectric shadow, feeding progress callbacks to show and hide the
 * progress bar, and checks that refresh reloads the bundled help page. The about test checks the
 * version text, the latest-version toast, and the button text when the shared new-version flag is
 * set.
 */
package com.sytavan.kt;

import static com.sytavan.kt.AppHost.app;
import static com.sytavan.kt.AppHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sysatix.hremote.data.GlobalVar;
import com.yaokongqikfx.ll.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {

    @Test
    public void helpLoadsAssetPageWithProgressAndRefresh() throws Exception {
        RemoteMainFragmentActivity main = open(RemoteMainFragmentActivity.class);
        MainScreenTest.menuItem(main, R.id.usehelp);
        WebView web = (WebView) main.findViewById(R.id.webview);
        View progress = main.findViewById(R.id.progressBar1);
        ShadowWebView shadow = shadowOf(web);
        String page = "file:///android_asset/view/help.jsp";
        assertEquals(page, shadow.getLastLoadedUrl());
        // Confirms the loaded URL points at an asset that really ships with the app and is not
        // empty.
        InputStream in = app().getAssets().open("view/help.jsp");
        assertTrue(in.read() >= 0);
        in.close();

        // At 100 percent progress the bar is hidden; at 40 percent it is shown again.
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        // Loads another page first, so the check after refresh shows that refresh goes back to the
        // help page rather than only reloading whatever is current.
        web.loadUrl("about:blank");
        main.findViewById(R.id.refurbish).performClick();
        assertEquals(page, shadow.getLastLoadedUrl());
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
    }

    @Test
    public void aboutShowsVersionAndUpdateSaysLatest() {
        RemoteMainFragmentActivity main = open(RemoteMainFragmentActivity.class);
        MainScreenTest.menuItem(main, R.id.about_menu);
        assertEquals("1.0", ((TextView) main.findViewById(R.id.versino_info)).getText().toString());
        TextView update = (TextView) main.findViewById(R.id.update_btn);
        assertEquals(app().getString(R.string.updata), update.getText().toString());
        update.performClick();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        // HAVE_NEW_VERSION is a static flag shared by every test in the process. A new main screen
        // is opened so the about page reads the flag again, and the finally block restores false
        // even if an assertion fails.
        GlobalVar.HAVE_NEW_VERSION = true;
        try {
            main = open(RemoteMainFragmentActivity.class);
            MainScreenTest.menuItem(main, R.id.about_menu);
            update = (TextView) main.findViewById(R.id.update_btn);
            assertEquals(app().getString(R.string.version_update), update.getText().toString());
        } finally {
            GlobalVar.HAVE_NEW_VERSION = false;
        }
    }
}
