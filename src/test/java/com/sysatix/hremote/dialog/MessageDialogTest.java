/*
 * Tests MessageDialog's two buttons and its detail link on a Robolectric activity. The listeners
 * append to one string, so the final check covers both which callbacks ran and their order.
 */
package com.sysatix.hremote.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.sysatix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    @Test
    public void buttonsAndDetailLinkReachTheirListenersWithoutClosing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder calls = new StringBuilder();
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setYesButton("知道了", new MessageDialog.ConfirmListener() {
            public void onConfirm() {
                calls.append("yes ");
            }

            public void onShowDetail() {
                calls.append("detail ");
            }
        });
        // A null label must fall back to the R.string.cancel text.
        dialog.setNoButton(null, new MessageDialog.NegativeListener() {
            public void onCancel() {
                calls.append("no");
            }
        });
        dialog.show();
        assertEquals("知道了", ((TextView) dialog.findViewById(R.id.yes)).getText().toString());
        assertEquals(activity.getString(R.string.cancel), ((TextView) dialog.findViewById(R.id.no)).getText().toString());
        // A tap outside the dialog must not dismiss it.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());

        // The clicks go yes, then the detail link, then no. The detail link reaches the yes
        // listener's second callback, onShowDetail.
        dialog.findViewById(R.id.yes).performClick();
        dialog.findViewById(R.id.tv_go_to_see_detail).performClick();
        dialog.findViewById(R.id.no).performClick();
        assertEquals("yes detail no", calls.toString());
        // None of the three clicks may close the dialog.
        assertTrue(dialog.isShowing());
    }
}
