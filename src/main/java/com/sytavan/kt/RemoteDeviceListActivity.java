/*
 * Shows a list of device types read from a local SQLite database. Choosing one slides out a
 * full-width drawer of brands, which a background thread loads. For type 3 that drawer lists
 * provinces instead; a province opens a narrower drawer of cities, and a city opens a third drawer
 * of operators, with the city and operator levels skipping ahead when they have fewer than two
 * rows. Loader threads fill shared item lists and post message 0 or 1 to a main-thread handler
 * that binds the adapters. A final brand or operator choice launches a pairing screen, or a tip
 * screen first, and back closes the innermost open drawer before leaving.
 */
package com.sytavan.kt;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.selrerel.utils.LogUtil;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.FilePathHelper;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.data.MyListAdapter;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.Brand;
import com.sysatix.hremote.data.sql.model.Device;
import com.sysatix.hremote.data.sql.model.Operator;
import com.sysatix.hremote.data.sql.model.Remoteinfo;
import com.sysatix.hremote.util.ActivityLauncher;
import com.sysatix.hremote.util.DialogHelper;
import com.sysatix.hremote.views.ActivityStack;
import com.sysatix.hremote.views.SuperActivity;
import com.yaokongqikfx.ll.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is the touch listener for all four lists, so every list's touches reach onTouch.
 * The drawers nest brand, then operator (cities), then city (operators), and several methods close
 * the deeper drawers before touching a shallower one.
 */
public class RemoteDeviceListActivity extends SuperActivity implements View.OnTouchListener {

    /**
     * Not reassigned in this class. reloadBrands derives deviceType from it (1 + 1 = 2), and
     * DeviceLoadThread keeps only the device row at this index.
     */
    private int selectedLevel = 1;
    private GestureDetector gestureDetector1;
    private GestureDetector gestureDetector2;
    private GestureDetector gestureDetector3;
    /**
     * The one detector that onTouch actually feeds for all four list ids; it shares
     * gestureListener with the other detectors.
     */
    private GestureDetector listGestureDetector;
    ListView deviceListView = null;
    ListView brandListView = null;
    ListView operatorListView = null;
    ListView cityListView = null;
    /**
     * Device rows loaded by DeviceLoadThread; DeviceClickListener indexes into it by the tapped
     * row position.
     */
    private List devices = null;
    /**
     * Holds Operator rows when type 3 was last loaded and Remoteinfo rows otherwise.
     * BrandClickListener casts by deviceType, so the two must come from the same load.
     */
    private List remoteInfos = null;
    private int startMode = 0;
    /**
     * Replaced with a fresh list before each RemoteLoadThread starts; the thread appends to it and
     * handler message 1 binds it to a new adapter.
     */
    private ArrayList<HashMap<String, Object>> brandItems = null;
    /**
     * Stays null until DeviceLoadThread builds it; once it is non-null, later runs of that thread
     * skip the database read and only repost message 0.
     */
    private ArrayList<HashMap<String, Object>> deviceItems = null;
    private SlidingDrawer brandDrawer, operatorDrawer, cityDrawer;
    /**
     * The type whose brand drawer is showing. BrandClickListener uses it to pick the province
     * branch (3), to skip the tip for 5, and to fill the "did" extra.
     */
    private int deviceType = 0;
    /**
     * Read from the "uid" extra and 0 when absent. A value of 0 loads every device and makes back
     * return to the main screen; any other value loads only did=1.
     */
    private int userId = 0;
    private ImageView bannerAd;
    /**
     * Rebuilt each time its level is refilled; the click listeners call setSelectedPosition on
     * these, so they must match the list currently shown.
     */
    private MyListAdapter brandAdapter = null,
            operatorAdapter = null, cityAdapter = null;
    /**
     * Created during activity construction, so it binds to the main looper and the loader threads
     * can touch views only through it.
     */
    private final Handler handler = new MessageHandler();

    private final GestureDetector.OnGestureListener gestureListener = new DrawerGestureListener();

    /**
     * Types above 5 only show a toast, so 6 or higher gets the nosupport message and no drawer.
     * Any other type widens and opens the brand drawer, closes the deeper drawers, and starts the
     * load for that type.
     */
    private void openBrandDrawer(int devType) {
        if (devType > 5) {
            Toast.makeText(this, R.string.nosupport, Toast.LENGTH_SHORT).show();
        } else {
            final View view = brandDrawer.getContent();
            // The back view's listener is set again on every open, which replaces the previous
            // one.
            view.findViewById(R.id.back).setOnClickListener(
                    new BackClickListener());
            final ViewGroup.LayoutParams _params = brandDrawer.getLayoutParams();
            final DisplayMetrics dm = new DisplayMetrics();
            // The drawer width is set to the full display width in pixels, e.g. 1080 on a
            // 1080-pixel-wide screen.
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            _params.width = dm.widthPixels;
            brandDrawer.setLayoutParams(_params);

            if (!brandDrawer.isOpened()) {
                brandDrawer.animateOpen();
            }

            // Deeper drawers are closed and their rows reset so stale province, city or operator
            // rows don't stay over the new brand list.
            if (operatorDrawer.isOpened()) {
                operatorDrawer.animateClose();
                setItemBackground(operatorListView, R.drawable.btn_down);
            }

            if (cityDrawer.isOpened()) {
                cityDrawer.animateClose();
                setItemBackground(cityListView, R.drawable.btn_down);
            }

            // The fresh list must exist before the thread starts, since the thread appends to
            // whatever brandItems refers to when it runs.
            brandItems = new ArrayList<HashMap<String, Object>>();
            new RemoteLoadThread(devType).start();
        }
    }

    /**
     * Called from the province branch of BrandClickListener. It fills the operator drawer with the
     * cities of one province, or jumps straight to showOperators when only one city comes back.
     */
    private void showCities(String province) {
        final View view = operatorDrawer.getContent();
        operatorListView = (ListView) view.findViewById(R.id.operatorList);
        view.findViewById(R.id.back).setOnClickListener(
                new OperatorCloseListener());

        final ViewGroup.LayoutParams _params = operatorDrawer
                .getLayoutParams();
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The drawer is 5/11 of the screen width with integer division: for 1080 pixels, 5400 / 11
        // gives 490.
        _params.width = dm.widthPixels * 5 / 11;
        operatorDrawer.setLayoutParams(_params);

        // A new province invalidates any open operator list, so the city drawer closes first.
        if (cityDrawer.isOpened()) {
            cityDrawer.animateClose();
            setItemBackground(cityListView, R.drawable.btn_down);
        }

        // Reads Operator rows for the province, with "city" and "city_order ASC" as the extra
        // query arguments; the order of this list is the order of the rows.
        final List<Base> operators = SqlHelper.readFromDb(Operator.class,
                "province=?", new String[]{province}, "city", "city_order ASC");

        ArrayList<HashMap<String, Object>> cityItems = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < operators.size(); i++) {
            Operator operator = (Operator) operators.get(i);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemTitle", operator.city);
            // ItemId is the row index, not a database id, so a click position maps straight back
            // into operators.
            map.put("ItemId", i);
            cityItems.add(map);
        }

        operatorAdapter = new MyListAdapter(
                RemoteDeviceListActivity.this, cityItems,
                R.layout.comm_list_two, new String[]{"ItemTitle",
                "ItemId"}, new int[]{R.id.ItemTitle,
                R.id.ItemId});
        operatorListView.setAdapter(operatorAdapter);
        // The listener keeps this exact list so that a tapped position resolves to the Operator
        // that built that row.
        operatorListView
                .setOnItemClickListener(new OperatorClickListener(operators));
        final int citysize = operators.size();
        // With a single city there is nothing to choose. Its operators are shown at once and the
        // city drawer is kept closed; with two or more, the drawer opens for a choice.
        if (citysize < 2) {
            String city = ((Operator) operators.get(0)).city;
            showOperators(city);
            if (operatorDrawer.isOpened()) {
                operatorDrawer.animateClose();
                setItemBackground(operatorListView, R.drawable.btn_down);
            }

        } else if (!operatorDrawer.isOpened()) {
            operatorDrawer.animateOpen();
        }
    }

    /**
     * Fills the city drawer with the operators of one city. A single operator skips the choice and
     * starts pairing directly.
     */
    private void showOperators(String city) {
        final View view = cityDrawer.getContent();
        cityListView = (ListView) view.findViewById(R.id.cityList);
        final View back = view.findViewById(R.id.back);
        back.setOnClickListener(new CityCloseListener());

        final ViewGroup.LayoutParams _params = cityDrawer.getLayoutParams();
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The drawer is 7/10 of the screen width: 1080 * 7 / 10 = 756 pixels.
        _params.width = dm.widthPixels * 7 / 10;
        cityDrawer.setLayoutParams(_params);

        // Each Operator row becomes one list row titled by its operators field; the index again
        // serves as ItemId.
        final List<Base> cityOperators = SqlHelper.readFromDb(Operator.class,
                "city=?", new String[]{city}, null, null);
        ArrayList<HashMap<String, Object>> operatorItems = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < cityOperators.size(); i++) {
            Operator op = (Operator) cityOperators.get(i);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemTitle", op.operators);
            map.put("ItemId", i);
            operatorItems.add(map);
        }

        cityAdapter = new MyListAdapter(
                RemoteDeviceListActivity.this, operatorItems,
                R.layout.comm_list_two, new String[]{"ItemTitle",
                "ItemId"}, new int[]{R.id.ItemTitle,
                R.id.ItemId});
        cityListView.setAdapter(cityAdapter);
        cityListView
                .setOnItemClickListener(new CityOperatorClickListener(cityOperators));

        final int cityOperatorSize = cityOperators.size();
        // With one operator the pairing activity is started directly with that bid and did 3.
        // Unlike CityOperatorClickListener, it doesn't go through DialogHelper.
        if (cityOperatorSize < 2) {
            Operator operator = (Operator) cityOperators.get(0);
            ActivityLauncher launcher = new ActivityLauncher(
                    RemoteDeviceListActivity.this,
                    RemotePannelPairActivity.class);
            launcher.putExtra("bid", operator.bid);
            launcher.putExtra("did", 3);
            launcher.setFlags(ActivityLauncher.FLAG_CLEAR_TOP);
            launcher.start();
            if (cityDrawer.isOpened()) {
                cityDrawer.animateClose();
                setItemBackground(cityListView, R.drawable.btn_down);
            }
        } else if (!cityDrawer.isOpened()) {
            cityDrawer.animateOpen();
        }
    }

    /**
     * onCreate calls this, so the brand drawer opens without a device tap. When called from
     * onCreate, highlightDevices finds deviceListView still null and its catch absorbs the
     * exception.
     */
    private void reloadBrands() {
        highlightDevices();
        deviceType = selectedLevel + 1;
        openBrandDrawer(deviceType);
    }

    private void initViews() {
        // The thread starts before the drawers are looked up. That is harmless because its results
        // reach the views only through handler message 0, which the main thread handles after
        // onCreate returns.
        final DeviceLoadThread thread = new DeviceLoadThread();
        thread.start();

        brandDrawer = (SlidingDrawer) this.findViewById(R.id.div_1);
        operatorDrawer = (SlidingDrawer) this.findViewById(R.id.div_2);
        cityDrawer = (SlidingDrawer) this.findViewById(R.id.div_3);
        listGestureDetector = new GestureDetector(this, gestureListener);
        gestureDetector1 = new GestureDetector(this, gestureListener);
        gestureDetector2 = new GestureDetector(this, gestureListener);
        gestureDetector3 = new GestureDetector(this, gestureListener);
        // All four lists route touches to onTouch, which forwards them to listGestureDetector.
        findViewById(R.id.ListView01).setOnTouchListener(this);
        brandDrawer.findViewById(R.id.brandList).setOnTouchListener(this);
        operatorDrawer.findViewById(R.id.operatorList).setOnTouchListener(
                this);
        cityDrawer.findViewById(R.id.cityList).setOnTouchListener(this);
    }

    /**
     * Restores the banner background of each visible device row from its ItemId text: 1, 2, 3 and
     * 5 get their matching banner drawables, and other ids are left as they are. Any exception,
     * such as a null list or a missing child, ends the loop without effect.
     */
    private void highlightDevices() {
        try {
            for (int i = deviceListView.getFirstVisiblePosition(); i <= deviceListView
                    .getLastVisiblePosition(); i++) {
                String id = ((TextView) deviceListView.getChildAt(i)
                        .findViewById(R.id.ItemId)).getText().toString();
                if (id.trim().equals("1")) {
                    deviceListView.getChildAt(i).setBackgroundColor(
                            Color.TRANSPARENT);
                    deviceListView.getChildAt(i).setBackgroundResource(
                            R.drawable.banner_tv);
                } else if (id.trim().equals("2")) {
                    deviceListView.getChildAt(i).setBackgroundColor(
                            Color.TRANSPARENT);
                    deviceListView.getChildAt(i).setBackgroundResource(
                            R.drawable.banner_ac);
                } else if (id.trim().equals("3")) {
                    deviceListView.getChildAt(i).setBackgroundColor(
                            Color.TRANSPARENT);
                    deviceListView.getChildAt(i).setBackgroundResource(
                            R.drawable.banner_box);
                } else if (id.trim().equals("5")) {
                    deviceListView.getChildAt(i).setBackgroundColor(
                            Color.TRANSPARENT);
                    deviceListView.getChildAt(i).setBackgroundResource(
                            R.drawable.banner_dslr);
                }
            }
        } catch (final Exception e) {
        }
    }

    /**
     * Returns true when pair_count is 0 or the stored version differs from the running one, and in
     * that case increments pair_count. A fresh install gives true and count 1, a repeat with the
     * same version gives false, and a version change gives true and count 2. The current version
     * is always stored, and commit writes synchronously.
     */
    private boolean checkFirstLaunch() {
        final SharedPreferences pref = getSharedPreferences("isFirstStart", MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        final int pairCount = pref.getInt("pair_count", 0);
        boolean firstLaunch = false;
        final String storedVersion = pref.getString("version", "");
        final String currentVersion = getVersionName();

        if (pairCount == 0 || !storedVersion.equals(currentVersion)) {
            editor.putInt("pair_count", pairCount + 1);
            firstLaunch = true;
        }
        editor.putString("version", currentVersion);
        editor.commit();

        return firstLaunch;
    }

    /**
     * Runs on the main thread from handler message 0 once deviceItems is built. DeviceIconAdapter
     * then swaps in the bundled banner and picture per id.
     */
    public void showDeviceList() {

        deviceListView = (ListView) findViewById(R.id.ListView01);
        Log.e("deviceArrayyList", deviceItems.size() + "");
        deviceListView.setAdapter(new DeviceIconAdapter(this, deviceItems,
                R.layout.comm_list, new String[]{"ItemImage", "ItemTitle",
                "ItemId"}, new int[]{R.id.ItemImage, R.id.ItemTitle,
                R.id.ItemId}));
        deviceListView.setOnItemClickListener(new DeviceClickListener());
    }

    /**
     * Resets every visible child to res. If rows 3 to 8 are visible, count is 5 and children 0 to
     * 5, six views, are reset. A list that was never filled is null, and the catch absorbs it.
     */
    public void setItemBackground(ListView list, int res) {
        try {
            int count = list.getLastVisiblePosition()
                    - list.getFirstVisiblePosition();
            for (int i = 0; i <= count; i++) {
                list.getChildAt(i).setBackgroundResource(res);
            }
        } catch (final Exception e) {
        }
    }

    /* 版本信息描述 */
    public String getVersionName() {
        // Stays "" if the package lookup throws, so checkFirstLaunch then compares against an
        // empty version.
        String version = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(),
                    0);
            version = pi.versionName;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Handles the back view by id. With userId 0 the main screen starts in a new task; otherwise
     * this activity finishes.
     */
    public void onClicked(View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.back:
                if (userId == 0) {
                    ActivityLauncher launcher = new ActivityLauncher(
                            RemoteDeviceListActivity.this,
                            RemoteMainFragmentActivity.class);
                    launcher.setFlags(ActivityLauncher.FLAG_NEW_TASK);
                    launcher.start();
                } else {
                    ActivityLauncher launcher = new ActivityLauncher(
                            RemoteDeviceListActivity.this,
                            RemotePannelMainActivity.class);
                    launcher.putExtra("uid", userId);
                    if (userId != 0)
                        launcher.putExtra("issave", 1);

                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_devicelist);
        // The reverse-portrait orientation is requested only when the stored setting
        // screenPORTRAIT is 0.
        if (ContextWrap.getSettings().screenPORTRAIT == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }

        startMode = 3;
        // Registered in the shared ActivityStack here and removed in onDestroy; the two calls must
        // stay paired.
        ActivityStack.getInstance().activities.add(this);
        this.userId = getIntent().getIntExtra("uid", 0);
        // initViews must run before reloadBrands, because openBrandDrawer needs the drawer fields
        // it assigns.
        initViews();
        reloadBrands();
        LogUtil.infoIfEnabled("ad_b", "onCreate " + "RemoteDeviceListActivity");
        ImageView closeBannerButton = (ImageView) findViewById(R.id.closeBannerButton);
        bannerAd = (ImageView) findViewById(R.id.bannerAd);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.remote_start, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the add in onCreate so the stack doesn't keep a destroyed activity.
        ActivityStack.getInstance().activities.remove(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each back press closes one drawer, checked innermost first: city, then operator, then
        // brand. Only when none is open does it leave the screen, the same way onClicked does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cityDrawer.isOpened()) {
                cityDrawer.animateClose();
                setItemBackground(cityListView, R.drawable.btn_down);
            } else if (operatorDrawer.isOpened()) {
                operatorDrawer.animateClose();
                setItemBackground(operatorListView, R.drawable.btn_down);
            } else if (brandDrawer.isOpened()) {
                brandDrawer.animateClose();
                setItemBackground(brandListView, R.drawable.btn_down);
                // With the brand drawer closed, the device rows get their banners back.
                highlightDevices();
            } else {
                if (userId == 0) {
                    ActivityLauncher launcher = new ActivityLauncher(
                            RemoteDeviceListActivity.this,
                            RemoteMainFragmentActivity.class);
                    launcher.setFlags(ActivityLauncher.FLAG_NEW_TASK);
                    launcher.start();
                } else {
                    ActivityLauncher launcher = new ActivityLauncher(
                            RemoteDeviceListActivity.this,
                            RemotePannelMainActivity.class);
                    launcher.putExtra("uid", userId);
                    if (userId != 0)
                        launcher.putExtra("issave", 1);

                    finish();
                }
            }
        }

        // Every key, not only back, is reported as handled.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics pause and resume calls are made only when GlobalVar.useUmeng is set, and
        // always in pairs.
        if (GlobalVar.useUmeng)
            MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (GlobalVar.useUmeng)
            MobclickAgent.onResume(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches on the four list ids go to listGestureDetector, whose result decides whether the
        // event is consumed. Touches on other views return false and pass on.
        switch (v.getId()) {
            case R.id.brandList:
                return listGestureDetector.onTouchEvent(event);
            case R.id.cityList:
                return listGestureDetector.onTouchEvent(event);
            case R.id.ListView01:
                return listGestureDetector.onTouchEvent(event);
            case R.id.operatorList:
                return listGestureDetector.onTouchEvent(event);
            default:
                return false;
        }
    }

    /**
     * Lets SimpleAdapter bind the icon path, title and id, then uses the bound ItemId text to
     * replace the background and the image with bundled drawables.
     */
    private class DeviceIconAdapter extends SimpleAdapter {
        private Context context;

        public DeviceIconAdapter(Context context,
                                 List<? extends Map<String, ?>> data, int resource, String[] from,
                                 int[] to) {
            super(context, data, resource, from, to);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The super call has already set ItemImage from the file path in the row map. For ids
            // 1, 2, 3 and 5 the setImageResource below overrides it, and rows with other ids keep
            // the file image.
            View v = super.getView(position, convertView, parent);
            String id = ((TextView) v.findViewById(R.id.ItemId)).getText()
                    .toString();
            if (id.trim().equals("1")) {
                v.setBackgroundColor(Color.TRANSPARENT);
                v.setBackgroundResource(R.drawable.banner_tv);
                ImageView img = (ImageView) v.findViewById(R.id.ItemImage);
                img.setImageResource(R.drawable.picture_tv);
            } else if (id.trim().equals("2")) {
                v.setBackgroundColor(Color.TRANSPARENT);
                v.setBackgroundResource(R.drawable.banner_ac);
                ImageView img = (ImageView) v.findViewById(R.id.ItemImage);
                img.setImageResource(R.drawable.picture_aircondition);
            } else if (id.trim().equals("3")) {
                v.setBackgroundColor(Color.TRANSPARENT);
                v.setBackgroundResource(R.drawable.banner_box);
                ImageView img = (ImageView) v.findViewById(R.id.ItemImage);
                img.setImageResource(R.drawable.picture_stb);
            } else if (id.trim().equals("5")) {
                v.setBackgroundColor(Color.TRANSPARENT);
                v.setBackgroundResource(R.drawable.banner_dslr);
                ImageView img = (ImageView) v.findViewById(R.id.ItemImage);
                img.setImageResource(R.drawable.picture_dslr);
            }
            return v;
        }
    }

    /**
     * Only onDown does anything. It hands the press to the list in the innermost open drawer and
     * returns that list's answer.
     */
    class DrawerGestureListener implements GestureDetector.OnGestureListener {
        public boolean onDown(MotionEvent e) {
            if (cityDrawer.isOpened() && cityListView != null) {
                return cityListView.onTouchEvent(e);
            }
            if (operatorDrawer.isOpened() && operatorListView != null) {
                return operatorListView.onTouchEvent(e);
            }
            if (brandDrawer.isOpened() && brandListView != null) {
                return brandListView.onTouchEvent(e);
            }
            // With no drawer open, or their lists still null, the press is claimed as handled.
            return true;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return false;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }

    /**
     * Closes only the city drawer and resets its rows; shallower drawers stay open.
     */
    class CityCloseListener implements View.OnClickListener {

        public void onClick(View v) {
            cityDrawer.animateClose();
            setItemBackground(cityListView, R.drawable.btn_down);
        }

    }

    /**
     * Handles a city tap in the operator drawer. The row is marked selected, then the operators of
     * that city fill the next drawer.
     */
    class OperatorClickListener implements AdapterView.OnItemClickListener {

        private final List operators;

        OperatorClickListener(List operators) {
            this.operators = operators;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // All visible rows are reset before the adapter is told the new position, so only the
            // tapped row stays marked after the redraw.
            setItemBackground(operatorListView, R.drawable.btn_down);
            operatorAdapter.setSelectedPosition(position);
            operatorAdapter.notifyDataSetInvalidated();

            // position indexes the same list the rows were built from.
            Operator operator = (Operator) operators.get(position);
            showOperators(operator.city);
        }

    }

    class OperatorCloseListener implements View.OnClickListener {

        public void onClick(View v) {
            operatorDrawer.animateClose();
            setItemBackground(operatorListView, R.drawable.btn_down);
        }

    }

    /**
     * Runs off the main thread and fills brandItems and remoteInfos for one type, then posts
     * message 1 so the handler binds the list on the main thread.
     */
    class RemoteLoadThread extends Thread {

        private final int type;

        RemoteLoadThread(int deviceType) {
            type = deviceType;
        }

        @Override
        public void run() {
            // Type 3 lists provinces, not brands. Its rows come from Operator rows with "province"
            // and "pro_order ASC" as the extra arguments, and the index serves as ItemId.
            if (type == 3) {
                remoteInfos = SqlHelper.readFromDb(Operator.class,
                        null, null, "province", "pro_order ASC");

                for (int i = 0; i < remoteInfos.size(); i++) {
                    Operator operator = (Operator) remoteInfos.get(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("ItemTitle", operator.province);
                    map.put("ItemId", i);
                    brandItems.add(map);
                }

            } else {
                // Every other type reads Remoteinfo rows for did=type. Type 1 is ordered by
                // tv_order and type 2 by ac_order, while 5 and any other type pass no order.
                switch (type) {
                    case 1:
                        remoteInfos = SqlHelper.readFromDb(Remoteinfo.class,
                                "did=?", new String[]{String.valueOf(type)}, "bid",
                                "tv_order ASC");
                        break;
                    case 2:
                        remoteInfos = SqlHelper.readFromDb(Remoteinfo.class,
                                "did=?", new String[]{String.valueOf(type)}, "bid",
                                "ac_order ASC");
                        break;
                    case 5:
                        remoteInfos = SqlHelper.readFromDb(Remoteinfo.class,
                                "did=?", new String[]{String.valueOf(type)}, "bid",
                                null);
                        break;

                    default:
                        remoteInfos = SqlHelper.readFromDb(Remoteinfo.class,
                                "did=?", new String[]{String.valueOf(type)}, "bid",
                                null);
                }
                // One Brand query runs per Remoteinfo row. A row whose bid has no Brand adds
                // nothing, and when several match, only the first gives the title and ItemId.
                for (int i = 0; i < remoteInfos.size(); i++) {
                    final List<Base> brands = SqlHelper.readFromDb(Brand.class,
                            "bid=?", new String[]{String
                                    .valueOf(((Remoteinfo) remoteInfos.get(i)).bid)},
                            null, null);
                    if (brands.size() > 0) {
                        final Brand brand = (Brand) brands.get(0);
                        final HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("ItemTitle", brand.name);
                        map.put("ItemId", brand.bid);
                        brandItems.add(map);
                    }
                }
            }
            // Posted only after the loop ends, so the handler binds a fully built list.
            handler.sendEmptyMessage(1);
        }

    }

    /**
     * Closes any open city and operator drawers, then always closes the brand drawer and restores
     * the device banners.
     */
    class BackClickListener implements View.OnClickListener {

        public void onClick(View v) {
            if (cityDrawer.isOpened()) {
                cityDrawer.animateClose();
                setItemBackground(cityListView, R.drawable.btn_down);
            }

            if (operatorDrawer.isOpened()) {
                operatorDrawer.animateClose();
                setItemBackground(operatorListView, R.drawable.btn_down);
            }

            brandDrawer.animateClose();
            setItemBackground(brandListView, R.drawable.btn_down);
            highlightDevices();
        }

    }

    /**
     * Restores the banners of all visible device rows, then clears the tapped row to transparent
     * so it stands out, and opens the brand drawer for deviceType.
     */
    class DeviceClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> av, View v, int idx, long l) {
            highlightDevices();
            v.setBackgroundColor(Color.TRANSPARENT);
            deviceType = ((Device) devices.get(idx)).did;
            deviceType = selectedLevel + 1;
            openBrandDrawer(deviceType);
        }
    }

    /**
     * Loads the device rows once. If the table is empty, it copies the hremote.db asset over the
     * app database and reads again. Message 0 is always posted at the end, even when deviceItems
     * already existed.
     */
    class DeviceLoadThread extends Thread {

        public void run() {
            if (deviceItems == null) {
                deviceItems = new ArrayList<HashMap<String, Object>>();
                if (userId == 0) {
                    devices = SqlHelper.readFromDb(Device.class);
                } else {
                    // With a user id, only rows with did=1 are read, in did order.
                    devices = SqlHelper.readFromDb(Device.class, "did=1",
                            null, null, "did ASC");
                }

                if (devices == null || devices.size() < 1) {
                    Log.e("DeviceList DB", "Device has nothing from hremote.db.");
                    // Opening and closing the database first makes sure the file and its directory
                    // exist before the asset copy is written there.
                    SQLiteDatabase db = getApplicationContext().openOrCreateDatabase(
                            "hremote.db", MODE_PRIVATE, null);
                    db.close();
                    File destFile = getApplicationContext().getDatabasePath(
                            "hremote.db");
                    InputStream is;
                    OutputStream os;
                    try {
                        is = getApplicationContext().getAssets().open(
                                "hremote.db");
                        os = new FileOutputStream(destFile);
                        // The asset is streamed into the database file in 4096-byte chunks until
                        // read returns -1.
                        byte[] buffer = new byte[4096];
                        int length;
                        while ((length = is.read(buffer)) != -1) {
                            os.write(buffer, 0, length);
                        }
                        is.close();
                        os.close();
                    } catch (IOException e) {
                        // A failed copy is only logged; the second read below may still return no
                        // rows.
                        Log.e("DeviceList DB", "hremote.db copy fail.");
                    }

                    if (userId == 0) {
                        devices = SqlHelper.readFromDb(Device.class);
                    } else {
                        devices = SqlHelper.readFromDb(Device.class,
                                "did=1", null, null, "did ASC");
                    }
                }

                for (int i = 0; i < devices.size(); i++) {
                    Device device = (Device) devices.get(i);
                    // Each icon path is the device's icon file name under the device icon
                    // directory given by FilePathHelper.
                    String uri = FilePathHelper
                            .getAbsDirOf("/com.hojy.hremote/resource/device/icon")
                            + "/" + device.icon;
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("ItemImage", uri);
                    map.put("ItemTitle", device.name);
                    map.put("ItemId", device.did);
                    // Only the map at index selectedLevel is kept. With selectedLevel 1, the list
                    // shows just the second device row.
                    if (i == selectedLevel) {
                        deviceItems.add(map);
                    }
                }
            }

            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Overrides dispatchMessage, so every message is handled here directly. Message 0 shows the
     * device list and message 1 binds the brand drawer to the brandItems just loaded.
     */
    class MessageHandler extends Handler {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showDeviceList();
                    break;
                case 1:
                    // The list view is looked up on every load, and a new adapter wraps whatever
                    // brandItems refers to now.
                    brandListView = (ListView) brandDrawer.getContent()
                            .findViewById(R.id.brandList);

                    brandAdapter = new MyListAdapter(
                            RemoteDeviceListActivity.this, brandItems,
                            R.layout.comm_list_two, new String[]{"ItemTitle",
                            "ItemId"}, new int[]{R.id.ItemTitle,
                            R.id.ItemId});

                    brandListView.setAdapter(brandAdapter);
                    brandListView.setOnItemClickListener(new BrandClickListener());
                    break;
            }
        }

        /**
         * A brand tap either opens the city level for type 3 or starts pairing for the chosen
         * brand id. Pairing can go through a one-time tip screen, and the launch is passed to
         * DialogHelper.invokeAction.
         */
        class BrandClickListener implements AdapterView.OnItemClickListener {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Rows are reset and the tapped position is marked before the adapter redraws.
                setItemBackground(brandListView, R.drawable.btn_down);
                brandAdapter.setSelectedPosition(position);
                brandAdapter.notifyDataSetInvalidated();

                if (deviceType == 3) {
                    Operator operator = (Operator) remoteInfos.get(position);
                    showCities(operator.province);
                } else {
                    ActivityLauncher launcher;
                    // checkFirstLaunch runs before the type test, so its counter and version
                    // update happen even for type 5. A true result sends other types to ShowTip
                    // with whichtip 0 instead of straight to pairing.
                    if (checkFirstLaunch() && deviceType != 5) {
                        launcher = new ActivityLauncher(
                                RemoteDeviceListActivity.this,
                                ShowTip.class);
                        launcher.putExtra("whichtip", 0);
                    } else {
                        launcher = new ActivityLauncher(
                                RemoteDeviceListActivity.this,
                                RemotePannelPairActivity.class);
                    }
                    // The brand id is read from remoteInfos at the tapped position, then passed
                    // with did, uid and the clear-top flag.
                    int bid = ((Remoteinfo) remoteInfos.get(position)).bid;
                    launcher.setFlags(ActivityLauncher.FLAG_CLEAR_TOP);
                    launcher.putExtra("did", deviceType);
                    launcher.putExtra("uid", userId);
                    launcher.putExtra("bid", bid);
                    DialogHelper.invokeAction(RemoteDeviceListActivity.this,
                            launcher);
                }
            }
        }
    }

    /**
     * Handles an operator tap in the city drawer. The tapped row is marked, then pairing starts
     * for that operator's bid through DialogHelper.
     */
    class CityOperatorClickListener implements AdapterView.OnItemClickListener {
        private final List operators;

        CityOperatorClickListener(List operators) {
            this.operators = operators;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            setItemBackground(cityListView, R.drawable.btn_down);
            cityAdapter.setSelectedPosition(position);
            cityAdapter.notifyDataSetInvalidated();

            // position indexes the operators list that built these rows; pairing always uses did 3.
            final Operator operator = (Operator) operators.get(position);
            ActivityLauncher launcher = new ActivityLauncher(
                    RemoteDeviceListActivity.this,
                    RemotePannelPairActivity.class);
            launcher.putExtra("bid", operator.bid);
            launcher.putExtra("did", 3);
            launcher.setFlags(ActivityLauncher.FLAG_CLEAR_TOP);
            DialogHelper.invokeAction(RemoteDeviceListActivity.this, launcher);
        }

    }

}
