/*
 * Lists the saved remotes and handles opening, adding, renaming and deleting them. initList reads
 * the Userremote rows ordered by sort, copies them into a MatrixCursor for RemoteListAdapter, and
 * wires up the list, add and menu buttons. onPause writes the on-screen order back to the sort
 * column, so the next initList shows the same order. A row tap goes to openRemotePanel, while the
 * context menu's delete item, each row's delete icon and ItemRemoveListener all go through
 * confirmDelete, whose DeleteConfirmListener deletes the row and removes it from the adapter.
 * finishPanelActivities closes any open RemotePannelMainActivity when rows are deleted or dragged,
 * or a device is added.
 */
package com.sytavan.kt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrerel.utils.LogUtil;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.FilePathHelper;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.SystemMessage;
import com.sysatix.hremote.data.sql.model.Userremote;
import com.sysatix.hremote.adapter.DragSortListView;
import com.sysatix.hremote.util.ActivityLauncher;
import com.sysatix.hremote.views.ActivityStack;
import com.sysatix.hremote.views.BaseActivity;
import com.sysatix.hremote.views.remote.RemoteFragment;
import com.yaokongqikfx.ll.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RemoteListFragment extends RemoteFragment implements View.OnClickListener {

    /**
     * Static, so the value outlives this fragment instance. When it is true, the next row tap
     * opens RemoteNameActivity instead of the panel and resets it to false.
     */
    private static boolean newDeviceMode = false;

    View rootView;

    ImageView addButton;

    private com.sysatix.hremote.adapter.CursorViewAdapter adapter;

    /**
     * Holds the rows read by initList in sort order; the cursor rows are built from it in the same
     * order.
     */
    List remoteList = null;
    int pageIndex = 0;

    DragSortListView listView;
    private ImageView txtInfo;
    private ImageView infoTip2;
    private ImageView infoTip3;

    ProgressBar progressBar;

    private static boolean firstRun = true;

    /**
     * The row id is passed both as the "_id" extra and in the "remotePannel" preferences, stored
     * with fromWhere set to "list". The preferences are committed before start is called.
     */
    private void openRemotePanel(int id) {
        ActivityLauncher launcher = null;

        if (newDeviceMode) {
            launcher = new ActivityLauncher(getActivity(), RemoteNameActivity.class);

            // Cleared at once, so only the one tap after the mode is set goes to the naming
            // screen.
            newDeviceMode = false;
            launcher.setFlags(ActivityLauncher.OPTION_NORMAL);
        } else {
            // The progress bar is looked up in the host activity's views, not in this fragment's
            // layout, and is shown while the panel starts.
            progressBar = (ProgressBar) getActivity().findViewById(R.id.progressbar);
            progressBar.setVisibility(View.VISIBLE);

            launcher = new ActivityLauncher(getActivity(), RemotePannelMainActivity.class);
            launcher.putExtra("whitch", 0);
            launcher.setFlags(ActivityLauncher.OPTION_NORMAL);

            launcher.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        launcher.putExtra("_id", id);
        SharedPreferences preferences = getActivity().getSharedPreferences("remotePannel",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("_id", id);
        editor.putString("fromWhere", "list");
        // commit writes synchronously, so the values are stored before the panel activity is
        // launched on the next line.
        editor.commit();
        launcher.start();
    }

    /**
     * Nothing is deleted here. The "no" button only closes the dialog; "yes" runs
     * DeleteConfirmListener with the id and list position captured at this point.
     */
    private void confirmDelete(int itemId, int position) {
        new AlertDialog.Builder(rootView.getContext())
                .setTitle(R.string.confirm)
                .setMessage(R.string.confirmdelete)
                .setNegativeButton(getString(R.string.no),
                        null)
                .setPositiveButton(getString(R.string.yes),
                        new DeleteConfirmListener(itemId, position)).create().show();
    }

    /**
     * Builds the list from the database. The adapter starts with no cursor and gets one through
     * changeCursor once every row has been added. The empty-state and tip images are hidden first,
     * and then at most one is shown: with no remotes txtInfo appears, and with exactly one remote
     * infoTip2 appears, but only on the first such start.
     */
    private void initList(ViewGroup rootView) {
        String[] froms = {
                "ItemImage",
                "name",
                "did"
        };
        int[] tos = {
                R.id.ItemImage,
                R.id.ItemTitle,
                R.id.DeviceType
        };

        // The sort column, written by saveSortOrder, sets the on-screen order.
        remoteList = SqlHelper.readFromDb(Userremote.class, null, null, null, "sort ASC");

        adapter = new RemoteListAdapter(rootView.getContext(), R.layout.comm_list,
                null, froms, tos,
                0);

        listView = (DragSortListView) rootView.findViewById(R.id.list);

        txtInfo = (ImageView) rootView.findViewById(R.id.txt_info);
        infoTip2 = (ImageView) rootView.findViewById(R.id.info_tip2);
        infoTip3 = (ImageView) rootView.findViewById(R.id.info_tip3);

        txtInfo.setVisibility(View.INVISIBLE);
        infoTip2.setVisibility(View.INVISIBLE);
        infoTip3.setVisibility(View.INVISIBLE);

        if (remoteList.size() < 1) {
            txtInfo.setVisibility(View.VISIBLE);
        } else if (remoteList.size() == 1) {
            // isFirstStart marks the key as used when it returns true, so with one remote the tip
            // appears on a single start and never again.
            if (isFirstStart("tip2")) {
                infoTip2.setVisibility(View.VISIBLE);
            }
        } else if (remoteList.size() == 2) {
            if (isFirstStart("tip3")) {
            }
        }

        // "_id" is in the cursor but not in froms, so no view is bound to it. The other three
        // columns fill ItemImage, ItemTitle and DeviceType in the same order as tos.
        String[] columns = {
                "_id",
                "ItemImage",
                "name",
                "did"
        };

        MatrixCursor cursor = new MatrixCursor(columns);
        for (int index = 0; index < remoteList.size(); index++) {
            Userremote u = (Userremote) remoteList.get(index);
            LogUtil.infoIfEnabled("kongtiao", "icon:" + u.icon);

            // The image column holds a full file path under the directory that saveIconResource
            // writes into. For example, a row with icon "picture_tv.png" gets that directory plus
            // "/picture_tv.png".
            cursor.newRow()
                    .add(u._id)
                    .add(FilePathHelper.getAbsDirOf("/com.hojy.hremote/resource/device/icon") + "/"
                            + u.icon)
                    .add(u.name)
                    .add(u.did);
        }

        adapter.changeCursor(cursor);
        listView.setAdapter(adapter);

        // Dragging is turned off, but the handle still shows and dragStartListener is still
        // registered.
        listView.setDragEnabled(false);
        listView.setDragHandleVisible(true);
        listView.setDragDownListener(dragStartListener);

        addButton = (ImageView) rootView.findViewById(R.id.add);
        menuButton = (ImageView) rootView.findViewById(R.id.menu);

        // The menu prompt is only turned on here, when unread system messages exist; it is never
        // cleared in this method.
        if (SystemMessage.getNotReadMessage() > 0) {
            setMenuPrompt(true);
        }

        addButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        listView.setOnCreateContextMenuListener(new ContextMenuCreator());
        listView.setOnItemClickListener(new ItemClickListener());

        rootView.findViewById(R.id.anims).setVisibility(View.GONE);
    }

    /**
     * @param action 操作名称
     */
    private boolean isFirstStart(String action) {
        boolean ret = false;
        SharedPreferences preferences = getActivity().getSharedPreferences("isFirstStart",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // 取得相应的值，如果没有该值，说明还未写入，默认为0
        int stat = preferences.getInt(action, 0);
        // A missing key reads as 0, so the first call for a key returns true and stores 1; every
        // later call finds 1 and returns false. The commit also runs when nothing changed.
        if (stat == 0) {
            ret = true;
            // 存入数据
            editor.putInt(action, stat + 1);
        }

        // 提交修改
        editor.commit();

        return ret;
    }

    /**
     * Only informs the user; its single button closes the dialog and does nothing else.
     */
    private void showRemoteFullDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.remotefull))
                .setMessage(getString(R.string.remotefullinfo))
                .setNegativeButton(R.string.confirm, null).create().show();
    }

    /**
     * Finishes every activity in the shared ActivityStack whose simple class name is exactly
     * "RemotePannelMainActivity", which is the class openRemotePanel starts.
     */
    private void finishPanelActivities() {
        ActivityStack stack = ActivityStack.getInstance();
        for (int i = 0; i < stack.activities.size(); i++) {
            String name = stack.activities.get(i).getClass().getSimpleName();
            if (name.equals("RemotePannelMainActivity")) {
                stack.activities.get(i).finish();
            }
        }
    }

    /**
     * 将内置的设备图标写入图标目录
     */
    public void saveDefaultIcons() {
        // An IOException from any icon ends the block, so the icons after it in this order are not
        // written on that call.
        try {
            saveIconResource("picture_aircondition.png", R.drawable.picture_aircondition);
            saveIconResource("picture_tv.png", R.drawable.picture_tv);
            saveIconResource("picture_dslr.png", R.drawable.picture_dslr);
            saveIconResource("picture_stb.png", R.drawable.picture_stb);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveIconResource(
            String filename,
            int resource
    ) throws IOException {
        // This is the same directory that initList uses to build each row's icon path.
        String path = FilePathHelper.getAbsDirOf("/com.hojy.hremote/resource/device/icon");
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), resource);
        File dir = new File(path);
        // If the directory is missing and cannot be made, or the file cannot be created, nothing
        // is written and no exception is thrown.
        if (dir.exists() || dir.mkdirs()) {
            File file = new File(path + "/" + filename);
            if (file.exists() || file.createNewFile()) {
                // An existing file is truncated and rewritten, so each call replaces the stored
                // icon with the bundled drawable.
                FileOutputStream fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                bmp.recycle();
            }
        }
    }

    /**
     * Writes each row's list position into its sort column. For every adapter index the row is
     * read again by id, its sort is set to that index, and all rows found are saved in one
     * updateDb call. For example, rows with ids 7, 3 and 9 shown from top to bottom get sort 0, 1
     * and 2. Ids with no row left in the database are skipped, and with newSort false nothing
     * happens.
     */
    public void saveSortOrder(boolean newSort) {
        if (newSort) {
            List<Base> list = new ArrayList<Base>();
            for (int index = 0; index < adapter.getCount(); index++) {
                int currentSelectId = (int) adapter.getItemId(index);

                List result = SqlHelper.readFromDb(
                        Userremote.class,
                        "_id=?",
                        new String[]{
                                String.valueOf(currentSelectId)
                        },
                        null,
                        null
                );

                if (result.size() > 0) {
                    Userremote userremote = (Userremote) result.get(0);
                    userremote.sort = index;
                    list.add(userremote);
                }
            }
            // An empty list means no update call. A failed update is only printed, not retried.
            if (list.size() > 0) {
                try {
                    SqlHelper.updateDb(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The menu button toggles the host's menu, which needs the host to be a BaseActivity for
        // the cast to work.
        if (id == R.id.menu) {
            ((BaseActivity) getActivity()).toggleMenu();

        } else if (id == R.id.add) {
            // Without an IR emitter, the dialog is shown and nothing else changes.
            if (!hasIrEmitter()) {
                showDialog();
                return;
            }

            // Adding a device always leaves naming mode off.
            newDeviceMode = false;

            txtInfo.setVisibility(View.INVISIBLE);
            // Counts every saved remote. With 10 or more, the full dialog is shown and the device
            // list does not open, so an 11th remote cannot be added from here.
            List allremote = SqlHelper.readFromDb(Userremote.class);
            if (allremote.size() > 9) {
                showRemoteFullDialog();
                return;
            }
            // Open panels are closed before the device list starts.
            finishPanelActivities();
            ActivityLauncher launcher = new ActivityLauncher(rootView.getContext(),
                    RemoteDeviceListActivity.class);
            launcher.setFlags(ActivityLauncher.OPTION_NORMAL);
            launcher.start();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // info.position is the row the menu was opened on. Item ids 0 and 1 are the edit and
        // delete entries added by ContextMenuCreator.
        switch (item.getItemId()) {
            case 0:
                try {
                    ActivityLauncher launcher = new ActivityLauncher(
                            RemoteListFragment.this.getActivity(),
                            RemoteNameActivity.class);

                    try {
                        launcher.setFlags(ActivityLauncher.OPTION_NORMAL);
                        launcher.putExtra("_id", (int) adapter.getItemId(info.position));
                        launcher.start();
                    } catch (Exception e) {
                        Log.e("Exception", e.toString());
                    }
                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                }
                break;
            case 1:
                // Delete asks first, but finishPanelActivities runs at once, before the user
                // answers, so panels close even if the delete is declined.
                int currentSelectId = (int) adapter.getItemId(info.position);
                confirmDelete(currentSelectId, info.position);
                finishPanelActivities();

                break;
        }
        // The base class result is returned for both entries and for any other id.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Writes the bundled icons on each creation, before onCreateView runs initList, so the
        // icon paths built there point at existing files.
        saveDefaultIcons();

        // A stored screenPORTRAIT of 0 requests reverse portrait; any other value leaves the
        // orientation as it is.
        if (ContextWrap.getSettings().screenPORTRAIT == 0) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Paints the whole window black, not only this fragment's layout.
        this.getActivity().getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        rootView = inflater.inflate(R.layout.fragment_remote_list, container, false);
        initList((ViewGroup) rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause stores the current order, so leaving and returning keeps the rows where they
        // were.
        saveSortOrder(true);
    }

    /**
     * Cursor adapter that gives each row a background chosen by its DeviceType text and a click
     * handler on its delete icon.
     */
    private class RemoteListAdapter extends com.sysatix.hremote.adapter.CursorViewAdapter {

        private Context context;

        public RemoteListAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
                                 int flags) {
            super(context, layout, c, from, to, flags);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base view already has the did column bound to DeviceType, so its text decides
            // the background: "1" gives banner_tv, "2" banner_ac, "3" banner_box and "5"
            // banner_dslr. Any other value, such as "4", sets no background here.
            View view = super.getView(position, convertView, parent);
            TextView didTv = (TextView) view.findViewById(R.id.DeviceType);
            String didStr = didTv.getText().toString();
            // 修改条目背景
            LogUtil.infoIfEnabled("kongtiao", "did = " + didStr);
            if (didStr.equals("1")) {
                view.setBackgroundColor(Color.TRANSPARENT);
                view.setBackgroundResource(R.drawable.banner_tv);
            } else if (didStr.equals("2")) {
                view.setBackgroundColor(Color.TRANSPARENT);
                view.setBackgroundResource(R.drawable.banner_ac);
            } else if (didStr.equals("3")) {
                view.setBackgroundColor(Color.TRANSPARENT);
                view.setBackgroundResource(R.drawable.banner_box);
            } else if (didStr.equals("5")) {
                view.setBackgroundColor(Color.TRANSPARENT);
                view.setBackgroundResource(R.drawable.banner_dslr);
            }

            ImageView imageView = (ImageView) view.findViewById(R.id.DelImage);
            // A new listener is set on every getView because list views are reused for other
            // positions; binding the current position keeps the delete icon tied to the row now
            // shown.
            imageView.setOnClickListener(new DeleteClickListener(position));
            return view;
        }

        class DeleteClickListener implements View.OnClickListener {
            private final int position;

            DeleteClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(final View v) {
                // Reads the id from the adapter at click time, using the position bound in
                // getView.
                int currentSelectId = (int) RemoteListAdapter.this.getItemId(position);
                confirmDelete(currentSelectId, position);
            }
        }
    }

    private DragSortListView.RemoveListener removeListener = new ItemRemoveListener();

    private DragSortListView.EditListener editListener = new ItemEditListener();

    private DragSortListView.DragDownListener dragStartListener = new DragStartListener();

    /**
     * Runs when a drag starts: open panels are closed and the infoTip3 image is hidden.
     */
    class DragStartListener implements DragSortListView.DragDownListener {
        @Override
        public void onDragDown() {
            finishPanelActivities();
            infoTip3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens RemoteNameActivity for the row at position which. Any exception during the launch is
     * caught: the inner one is dropped silently and the outer one is logged.
     */
    class ItemEditListener implements DragSortListView.EditListener {
        @Override
        public void edit(int which) {
            try {
                ActivityLauncher launcher = new ActivityLauncher(
                        RemoteListFragment.this.getActivity(),
                        RemoteNameActivity.class);

                try {
                    launcher.setFlags(ActivityLauncher.OPTION_NORMAL);
                    launcher.putExtra("_id", (int) adapter.getItemId(which));
                    launcher.start();
                } catch (Exception e) {
                }
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        }
    }

    /**
     * Works like the context menu's delete: confirmDelete asks first, and finishPanelActivities
     * runs without waiting for the answer.
     */
    class ItemRemoveListener implements DragSortListView.RemoveListener {
        @Override
        public void remove(int position) {
            int currentSelectId = (int) adapter.getItemId(position);
            confirmDelete(currentSelectId, position);

            finishPanelActivities();
        }
    }

    /**
     * A tap opens that row's panel through openRemotePanel, using the adapter's id for the tapped
     * position.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int currentSelectId = (int) adapter.getItemId(position);
            openRemotePanel(currentSelectId);
        }
    }

    class ContextMenuCreator implements View.OnCreateContextMenuListener {
        @Override
        public void onCreateContextMenu(
                ContextMenu menu,
                View v,
                ContextMenu.ContextMenuInfo menuInfo
        ) {
            // The header shows the row's stored name, read again from the database by its id
            // rather than taken from the list view.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            int currentSelectId = (int) adapter.getItemId(info.position);

            List result = SqlHelper.readFromDb(
                    Userremote.class,
                    "_id=?",
                    new String[]{
                            String.valueOf(currentSelectId)
                    },
                    null,
                    null
            );

            String title = null;
            if (result != null) {
                title = ((Userremote) result.get(0)).name;
            }
            menu.setHeaderTitle(title);
            menu.add(0, 0, 0, R.string.edit);
            menu.add(0, 1, 1, R.string.delete);

            // Opening the context menu hides the single-remote tip that initList may have shown.
            infoTip2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Deletes one remote when the user confirms. itemId locates the database row and position
     * locates the adapter row; both are taken when the dialog is built.
     */
    class DeleteConfirmListener implements DialogInterface.OnClickListener {
        private final int itemId;
        private final int position;

        DeleteConfirmListener(int itemId, int position) {
            this.itemId = itemId;
            this.position = position;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            List result = SqlHelper.readFromDb(
                    Userremote.class,
                    "_id=?",
                    new String[]{
                            String.valueOf(itemId)
                    },
                    null,
                    null
            );

            // The row may already be gone, deleted from a second dialog for it; the list has
            // dropped it then too.
            if (result == null || result.size() == 0) {
                return;
            }
            int did = 0;
            if (result != null) {
                did = ((Userremote) result.get(0)).did;
                // Before a row with did 1 is deleted, every row whose tvid holds its _id has tvid
                // reset to 0 in one update. For example, deleting row 4 with did 1 turns tvid 4
                // into 0 on each row that had it.
                if (did == 1) {
                    List linked = SqlHelper.readFromDb(
                            Userremote.class,
                            "tvid=?",
                            new String[]{
                                    String.valueOf(((Userremote) result.get(0))._id)
                            },
                            null,
                            null
                    );

                    if (linked != null && linked.size() > 0) {
                        List<Base> list = new ArrayList<Base>();
                        for (int index = 0; index < linked.size(); index++) {
                            Userremote u = (Userremote) linked.get(index);
                            u.tvid = 0;
                            list.add(u);
                        }

                        try {
                            SqlHelper.updateDb(list);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    // The row is deleted even if clearing the links failed, since that failure is
                    // only printed.
                    SqlHelper.deleteFromDb(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The adapter drops the row at the captured position without rereading the database,
            // and the list then redraws.
            adapter.remove(position);
            adapter.notifyDataSetChanged();
        }
    }
}
