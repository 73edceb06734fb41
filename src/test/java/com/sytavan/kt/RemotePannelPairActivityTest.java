/*
 * Exercises RemotePannelPairActivity, where a brand's candidate codes are tried one at a time
 * before one is saved. A local CodeServer supplies the codes and an IrEmitterStub records sends;
 * pair reaches the activity through the ShowTip screen, and the title shows the brand with the
 * current code's position, as in 格力空调(2/3). The activity's static remoteJson and remoteId outlive
 * each test, so setUp clears them and the waits on remoteId see only this test's loads. Tests
 * cover stepping and wrapping through codes, saving the chosen code and air-conditioner state, the
 * TV feedback dialogs, and picking a model by search.
 */
package com.sytavan.kt;

import static com.sytavan.kt.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Airstatus;
import com.sysatix.hremote.data.sql.model.Userremote;
import com.sysatix.hremote.lib.LibraryCopier;
import com.sysatix.hremote.util.DialogHelper;
import com.yaokongqikfx.ll.R;

import host.CodeServer;
import host.IrEmitterStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemotePannelPairActivityTest {
    private CodeServer server;
    private IrEmitterStub ir;

    @Before
    public void setUp() throws Exception {
        ir = IrEmitterStub.install();
        server = CodeServer.start();
        new LibraryCopier(app()).copyLibrary();
        RemotePannelPairActivity.remoteJson = null;
        RemotePannelPairActivity.remoteId = 0;
        // The feedback-pending flag starts cleared in every test.
        DialogHelper.setFeedbackPending(false);
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp and stops it here.
        server.stop();
    }

    private RemotePannelPairActivity pair(int did, int bid) {
        // whichtip 0 is the pairing tip; as the tests show, (2, 2) gives 格力空调 with three codes and
        // (1, 4) gives 海信电视 with two.
        Intent tip = new Intent(app(), ShowTip.class).putExtra("whichtip", 0).putExtra("did", did)
                .putExtra("uid", 0).putExtra("bid", bid);
        open(ShowTip.class, tip).findViewById(R.id.btn_know).performClick();
        return follow(RemotePannelPairActivity.class);
    }

    private static String title(RemotePannelPairActivity a) {
        return ((TextView) a.findViewById(R.id.title)).getText().toString();
    }

    private static void later(long ms) {
        // Advances the main looper's clock by ms, so posted delays run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private RemotePannelFragment panel(RemotePannelPairActivity a) {
        ViewPager pager = a.findViewById(R.id.pager);
        // The pair screen holds a single panel at pager position 0.
        return (RemotePannelFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
    }

    private void change(RemotePannelPairActivity a, int codeId) {
        a.findViewById(R.id.btn_change).performClick();
        // Waits until the new code is loaded and its panel is active.
        until(() -> RemotePannelPairActivity.remoteId == codeId && panel(a).isActive());
        // After 600 ms the change button must be enabled again, ready for the next change.
        later(600);
        assertTrue(a.findViewById(R.id.btn_change).isEnabled());
    }

    @Test
    public void airConditionerStepsThroughCodesAndSavesItsStateAndCodes() throws Exception {
        RemotePannelPairActivity a = pair(2, 2);
        // The first code loaded has id 1.
        until(() -> RemotePannelPairActivity.remoteId == 1);
        assertEquals("格力空调(1/3)", title(a));
        change(a, 2);
        assertEquals("格力空调(2/3)", title(a));
        change(a, 3);
        assertEquals("格力空调(3/3)", title(a));
        // Reaching the last code shows this toast.
        assertEquals("已经是最后一个遥控器了", ShadowToast.getTextOfLatestToast());

        // Power sends once and shows the default 25.
        a.findViewById(R.id.btn_ac_power).performClick();
        until(() -> ir.sent.size() == 1);
        assertEquals("25", ((TextView) a.findViewById(R.id.tv_ac_tmp)).getText().toString());
        a.findViewById(R.id.confirm).performClick();

        List rows = SqlHelper.readFromDb(Userremote.class);
        assertEquals(1, rows.size());
        Userremote saved = (Userremote) rows.get(0);
        assertEquals("格力空调", saved.name);
        // Code id 3 is saved with rid 203 and rtype 1.
        assertEquals(203, saved.rid);
        assertEquals(1, saved.rtype);
        assertEquals(3, new JSONObject(saved.json).getInt("id"));
        Airstatus state = (Airstatus) SqlHelper.readFromDb(Airstatus.class).get(0);
        assertEquals(saved._id, state.uid);
        assertEquals("on", state.onoff);
        assertTrue(a.isFinishing());

        // Once the pair screen finishes, the main panel opens and shows the feedback request.
        follow(RemotePannelMainActivity.class);
        assertEquals("我们十分在意您的反馈，我们会最大程度去满足您的需求，请给我们一点点鼓励",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void changePastTheLastStartsAgainFromTheFirstCode() throws Exception {
        RemotePannelPairActivity a = pair(2, 2);
        until(() -> RemotePannelPairActivity.remoteId == 1);
        change(a, 2);
        change(a, 3);
        // Changing past the last code wraps back to code 1.
        change(a, 1);
        assertEquals("格力空调(1/3)", title(a));
        change(a, 2);
        a.findViewById(R.id.confirm).performClick();
        Userremote saved = (Userremote) SqlHelper.readFromDb(Userremote.class).get(0);
        // Code 2 is saved as rid 202, after 201 and 203 above.
        assertEquals(202, saved.rid);
        assertEquals(2, new JSONObject(saved.json).getInt("id"));
    }

    @Test
    public void tvKeysSendAndAskWhetherTheButtonResponded() {
        RemotePannelPairActivity a = pair(1, 4);
        until(() -> a.findViewById(R.id.btn_tv_power) != null);
        assertEquals("海信电视(1/2)", title(a));
        a.findViewById(R.id.btn_tv_power).performClick();
        until(() -> ir.sent.size() == 1);
        // Each TV key press asks whether the button responded.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("按钮正确响应了吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Answering no on code 1 of 2 opens no new dialog.
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());

        a.findViewById(R.id.btn_change).performClick();
        until(() -> title(a).equals("海信电视(2/2)") && panel(a).isActive());
        a.findViewById(R.id.btn_tv_power).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Answering no on the last code shows the thanks-for-feedback dialog instead.
        assertEquals("感谢您的反馈，我们将尽快收集该机型，争取在下个版本支持您的设备",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void modelSearchListsTheBrandsModelsAndPairsTheTypedOne() {
        RemotePannelPairActivity a = pair(2, 2);
        a.findViewById(R.id.search).performClick();
        RemoteSearchList s = follow(RemoteSearchList.class);
        assertEquals("格力空调型号列表", ((TextView) s.findViewById(R.id.title)).getText().toString());
        AutoCompleteTextView models = s.findViewById(R.id.autoCompleteTextView1);
        // All three 格力 models are listed before anything is typed.
        assertEquals(3, models.getAdapter().getCount());
        models.setText("YAD");
        // Filtering is waited for with until rather than asserted at once.
        until(() -> models.getAdapter().getCount() == 1);
        models.showDropDown();
        idle();
        // The dropdown list is reached through the private mPopup field.
        ListView dropdown = ((ListPopupWindow) ReflectionHelpers.getField(models, "mPopup")).getListView();
        assertEquals("格力 YAD0F", dropdown.getItemAtPosition(0));
        dropdown.performItemClick(dropdown.getChildAt(0), 0, 0);
        assertTrue(s.isFinishing());

        RemotePannelPairActivity chosen = follow(RemotePannelPairActivity.class);
        // A model picked this way is a single code, so change and search are hidden.
        assertEquals("格力空调(1/1)", title(chosen));
        assertEquals(View.GONE, chosen.findViewById(R.id.btn_change).getVisibility());
        assertEquals(View.GONE, chosen.findViewById(R.id.search).getVisibility());
        // This screen confirms with confirm1 rather than confirm.
        chosen.findViewById(R.id.confirm1).performClick();
        Userremote saved = (Userremote) SqlHelper.readFromDb(Userremote.class).get(0);
        // The searched model saves rid 2003 with rtype 0 under device 2.
        assertEquals(2003, saved.rid);
        assertEquals(0, saved.rtype);
        assertEquals(2, saved.did);
    }
}
