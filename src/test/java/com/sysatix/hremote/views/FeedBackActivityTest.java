/*
 * Tests FeedBackActivity's submit button. Empty text only shows a toast. Text goes to the feedback
 * service on a local CodeServer, which answers with an alert whose OK button clears the field.
 * Without the server, no alert appears and the text stays.
 */
package com.sysatix.hremote.views;

import static com.sytavan.kt.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.yaokongqikfx.ll.R;

import host.CodeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    /**
     * Types the text, taps submit and returns the field for later checks.
     */
    private EditText write(FeedBackActivity a, String text) {
        EditText content = a.findViewById(R.id.feedback_content);
        content.setText(text);
        a.findViewById(R.id.submit_btn).performClick();
        return content;
    }

    @Test
    public void emptyTextToastsAndTextGoesToTheFeedbackService() throws Exception {
        CodeServer server = CodeServer.start();
        try {
            FeedBackActivity a = open(FeedBackActivity.class);
            write(a, "");
            assertEquals("建议内容不能为空哦", ShadowToast.getTextOfLatestToast());
            EditText content = write(a, "空调按键没反应");
            // The alert appears only after the service replies, so the test waits for it.
            until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("反馈成功", shadowOf(alert).getMessage().toString());
            Map<String, String> sent = server.feedback().get(0);
            assertEquals("空调按键没反应", sent.get("content"));
            // No contact was entered, so it goes as an empty string, along with the app's own
            // package name.
            assertEquals("", sent.get("contact"));
            assertEquals(app().getPackageName(), sent.get("packageName"));
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the work the OK click posts before the field is checked.
            idle();
            assertEquals("", content.getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withTheServiceDownNoAlertShowsAndTheTextStays() {
        FeedBackActivity a = open(FeedBackActivity.class);
        EditText content = write(a, "空调按键没反应");
        // The error log under FeedBackActivity is the only sign that the failed request finished,
        // so the test waits on it before checking that nothing changed.
        until(() -> !ShadowLog.getLogsForTag("FeedBackActivity").isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("空调按键没反应", content.getText().toString());
    }
}
