/*
 * Tests the saved-remotes list on the main screen and holds helpers the other screen tests share.
 * These helpers save a remote straight into the database, locate rows and titles, drive the
 * long-press menu and answer the latest dialog. The tests cover row look, opening a panel,
 * first-use tips, edit and delete, saving the order on pause, and the checks made before adding a
 * remote.
 */
package com.sytavan.kt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Userremote;
import com.sysatix.hremote.lib.LibraryCopier;
import com.sysatix.hremote.views.DetailExplainActivity;
import com.yaokongqikfx.ll.R;

import host.IrEmitterStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteListFragmentTest {
    /**
     * Indexed by device id (did): ids 1, 2, 3 and 5 have pictures, while 0 and 4 map to empty
     * names. A did outside 0 to 5 throws.
     */
    static final String[] ICONS = {"", "picture_tv.png", "picture_aircondition.png", "picture_stb.png", "", "picture_dslr.png"};

    /** Puts the library in place (first call) and saves a remote as pairing does; returns its _id. */
    static int save(String name, int did, int rid, int rtype, int tvid) throws Exception {
        // Copies the library only when the database file is missing, so several saves in one test
        // add to the same database.
        if (!AppHost.app().getDatabasePath("hremote.db").exists()) {
            new LibraryCopier(AppHost.app()).copyLibrary();
        }
        Userremote u = new Userremote();
        u.name = name;
        u.did = did;
        u.rid = rid;
        u.rtype = rtype;
        u.tvid = tvid;
        u.icon = ICONS[did];
        // Setting sort to the current row count appends the new remote at the end; for example,
        // the third save gets sort 2.
        u.sort = SqlHelper.readFromDb(Userremote.class).size();
        // Only air conditioners (did 2) get a JSON body, and it is an empty object.
        u.json = did == 2 ? "{}" : null;
        SqlHelper.insertToDb(Arrays.asList(u));
        // Reads rows back by ascending _id and takes the last, which assumes the new row got the
        // highest _id.
        List<?> all = SqlHelper.readFromDb(Userremote.class, null, null, null, "_id ASC");
        return ((Userremote) all.get(all.size() - 1))._id;
    }

    static Userremote stored(int id) {
        return Userremote.getUserremoteByUid(id);
    }

    static ListView list(RemoteMainFragmentActivity main) {
        return (ListView) main.findViewById(R.id.list);
    }

    static View row(ListView list, int i) {
        // Each list item wraps its visible row as the first child; backgrounds and titles live on
        // that inner view.
        return ((ViewGroup) list.getChildAt(i)).getChildAt(0);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static String title(View row) {
        return text(row.findViewById(R.id.ItemTitle));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Long-presses list row i and picks the menu item with this text. */
    static void menu(ListView list, int i, String item) {
        // Opens the long-press menu as a dialog, then clicks the entry whose text matches. Only
        // laid-out entries can be clicked this way.
        list.showContextMenuForChild(list.getChildAt(i));
        ListView items = dialog().getListView();
        for (int k = 0; k < items.getCount(); k++) {
            if (item.equals(items.getAdapter().getItem(k).toString())) {
                items.performItemClick(items.getChildAt(k), k, k);
            }
        }
        AppHost.idle();
    }

    static void answer(int which) {
        // Clicks a button of the latest dialog, then idles so the list refreshes.
        dialog().getButton(which).performClick();
        AppHost.idle();
    }

    @Test
    public void listsSavedRemotesAndTapOpensPanel() throws Exception {
        IrEmitterStub.install();
        save("客厅电视", 1, 1001, 0, 0);
        int ac = save("卧室空调", 2, 201, 1, 0);
        ListView list = list(AppHost.open(RemoteMainFragmentActivity.class));

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("客厅电视", title(row(list, 0)));
        assertEquals("卧室空调", title(row(list, 1)));
        // The row background follows the device type, with one banner for television and another
        // for air conditioner.
        assertEquals(R.drawable.banner_tv, shadowOf(row(list, 0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.banner_ac, shadowOf(row(list, 1).getBackground()).getCreatedFromResId());
        assertNotNull(((android.widget.ImageView) row(list, 1).findViewById(R.id.ItemImage)).getDrawable());

        // The id passed as the item id is the remote's _id; the panel opened shows that remote's
        // name.
        list.performItemClick(list.getChildAt(1), 1, ac);
        RemotePannelMainActivity panel = AppHost.follow(RemotePannelMainActivity.class);
        assertEquals("卧室空调", text(panel.findViewById(R.id.title)));
    }

    @Test
    public void tipsWhenNoneOrOne() throws Exception {
        new LibraryCopier(AppHost.app()).copyLibrary();
        RemoteMainFragmentActivity main = AppHost.open(RemoteMainFragmentActivity.class);
        // With no remotes, the empty-list text shows and the second tip stays hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_info).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.info_tip2).getVisibility());

        save("电视", 1, 1001, 0, 0);
        main = AppHost.open(RemoteMainFragmentActivity.class);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.txt_info).getVisibility());
        // With one remote the second tip shows on the first opening only; reopening hides it.
        assertEquals(View.VISIBLE, main.findViewById(R.id.info_tip2).getVisibility());
        main = AppHost.open(RemoteMainFragmentActivity.class);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.info_tip2).getVisibility());
    }

    @Test
    public void longPressEditsOrDeletesAndDeleteUnlinksTv() throws Exception {
        int tv = save("电视", 1, 1001, 0, 0);
        // Each box is linked to a television through tvid, which lets the test check that deleting
        // one television clears only its own box's link.
        int box = save("机顶盒", 3, 3001, 0, tv);
        int other = save("电视2", 1, 1002, 0, 0);
        int box2 = save("机顶盒2", 3, 3002, 0, other);
        ListView list = list(AppHost.open(RemoteMainFragmentActivity.class));

        menu(list, 0, "编辑");
        assertEquals(tv, AppHost.follow(RemoteNameActivity.class).getIntent().getIntExtra("_id", 0));

        menu(list, 0, "删除");
        assertEquals("确定要删除这个遥控器吗？", shadowOf(dialog()).getMessage().toString());
        // Declining the confirmation leaves all four rows.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(4, list.getAdapter().getCount());

        menu(list, 0, "删除");
        answer(AlertDialog.BUTTON_POSITIVE);
        assertNull(stored(tv));
        // Deleting the television resets its box's tvid to 0 and leaves the other pair linked.
        assertEquals(0, stored(box).tvid);
        assertEquals(other, stored(box2).tvid);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("机顶盒", title(row(list, 0)));

        // the row's delete icon asks too; deleting a box unlinks nothing
        row(list, 0).findViewById(R.id.DelImage).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertNull(stored(box));
        assertEquals(other, stored(box2).tvid);
        assertEquals(2, list.getAdapter().getCount());

        // two dialogs for one row: the second finds it gone and leaves the rest
        row(list, 0).findViewById(R.id.DelImage).performClick();
        AlertDialog first = dialog();
        row(list, 0).findViewById(R.id.DelImage).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertNull(stored(other));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("机顶盒2", title(row(list, 0)));
    }

    @Test
    public void orderSavedOnPause() throws Exception {
        Userremote a = stored(save("甲", 1, 1001, 0, 0));
        Userremote b = stored(save("乙", 5, 5001, 0, 0));
        // Gives sorts out of list order; the list shows the lower sort first, so 乙 leads.
        a.sort = 7;
        b.sort = 3;
        SqlHelper.updateDb(Arrays.asList(a, b));
        ActivityController<RemoteMainFragmentActivity> c = Robolectric.buildActivity(RemoteMainFragmentActivity.class).setup();
        assertEquals("乙", title(row(list(c.get()), 0)));
        // Pausing renumbers the stored sorts to the shown positions, 0 and 1.
        c.pause();
        assertEquals(0, stored(b._id).sort);
        assertEquals(1, stored(a._id).sort);
    }

    @Test
    public void addNeedsEmitterAndRoom() throws Exception {
        for (int i = 0; i < 9; i++) {
            save("电视" + i, 1, 1001, 0, 0);
        }
        // Without the consumer IR service, add shows a dialog whose link closes it and opens the
        // explanation screen.
        ShadowServiceManager.setServiceAvailability(Context.CONSUMER_IR_SERVICE, false);
        AppHost.open(RemoteMainFragmentActivity.class).findViewById(R.id.add).performClick();
        Dialog noIr = ShadowDialog.getLatestDialog();
        assertEquals("没有检测到您手机的红外发射器，无法直接遥控家电。", text(noIr.findViewById(R.id.message)));
        noIr.findViewById(R.id.tv_go_to_see_detail).performClick();
        assertFalse(noIr.isShowing());
        AppHost.follow(DetailExplainActivity.class);

        ShadowServiceManager.setServiceAvailability(Context.CONSUMER_IR_SERVICE, true);
        IrEmitterStub.install();
        AppHost.open(RemoteMainFragmentActivity.class).findViewById(R.id.add).performClick();
        AppHost.follow(RemoteDeviceListActivity.class);

        // Nine saved remotes still allow adding; the tenth makes the list full, so add shows a
        // dialog and starts nothing.
        save("电视9", 1, 1001, 0, 0);
        AppHost.open(RemoteMainFragmentActivity.class).findViewById(R.id.add).performClick();
        assertEquals("遥控器已满", shadowOf(dialog()).getTitle().toString());
        assertNull(AppHost.nextStarted());
    }
}
