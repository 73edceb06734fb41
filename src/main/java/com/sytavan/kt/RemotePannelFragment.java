/*
 * Shows a remote-control panel for one device as a vertical pager of button pages, with the pager
 * adapter chosen from pannelType in onCreateView. Taps and long presses go to handleKeyPress or to
 * an adapter's own listener. When the audioswitch setting is on, the button's hex key code is
 * stored in keyCode and a KeyRepeatTask thread passes it to multiRemote every 200 ms while a long
 * press lasts. With the setting off, an AC press runs sendIrCode instead, which steps the static
 * airStatus and sends the matching infrared code from the static remoteCodeJson; the AC adapter
 * then shows that state and stores it. The UI thread and the repeat thread share keyCode, busy,
 * longPressed and keyRepeatRunning, and setRemote must run before any key reaches the repeat task.
 */
package com.sytavan.kt;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.hojy.hremotelib.AirRemoteStatus;
import com.hojy.hremotelib.MultiRemote;
import com.umeng.analytics.MobclickAgent;
import com.selrerel.utils.LogUtil;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Airstatus;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.util.DialogHelper;
import com.sysatix.hremote.util.FeedbackHelper;
import com.sysatix.hremote.util.InfraredHelper;
import com.sysatix.hremote.views.verticalviewpager.VerticalViewPager;
import com.yaokongqikfx.ll.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * pannelType must be set before onCreateView runs, because it calls pannelType.equals. Only the
 * static factories below set it, and onCreate restores it after the system recreates the fragment.
 */
public class RemotePannelFragment extends Fragment {

    // 1电视，2空调，3机顶盒，5单反
    private int pannelKind;
    /**
     * Database uid for this remote's stored AC state. Values above 0 turn on loading, saving and
     * the first-load sync in AcPagerAdapter. newInstanceByType leaves it at 0.
     */
    private int remoteId;
    /**
     * onCreateView selects the adapter by comparing this exact string. It is also the only field
     * written to and read back from the saved instance state.
     */
    public String pannelType;
    /**
     * Vertical pager holding the panel pages. The arrow buttons and updateButtons move it and
     * follow its current page.
     */
    private VerticalViewPager viewPager;
    /**
     * Arrow buttons belong to the fragment layout, not to any page. TvPagerAdapter has its own
     * fields with the same names, and those refer to its d-pad buttons.
     */
    private Button upButton;
    private Button downButton;
    /**
     * Handles both arrows and tells them apart by comparing the clicked view with downButton.
     */
    private View.OnClickListener arrowClickListener = new ArrowClickListener();
    public ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener();
    public View.OnClickListener buttonClickListener = new ClickListener();
    private View.OnTouchListener touchListener = new TouchListener();
    private View.OnLongClickListener longClickListener = new LongClickListener();
    /**
     * Static, so every panel instance shares it. sendIrCode reads its "v" version and its
     * "rc_command" code table, and does nothing while it is null.
     */
    public static JSONObject remoteCodeJson;
    /**
     * Target of processKey in the repeat thread and of the status calls in
     * AcPagerAdapter.syncStatus. It is set only through setRemote.
     */
    private MultiRemote multiRemote;
    /**
     * sendIrCode sets this when a power key switches the AC on. The code after the switch then
     * sends the "on" code and a default state code, and clears the flag only once both codes have
     * gone out.
     */
    boolean powerOn = false;// 用来判断前一个指令是否是开指令，如果是，则需要发两个

    // 按钮长按的runnable
    private boolean keyRepeatRunning = false;
    /**
     * One Runnable instance is reused, and each press starts a new Thread on it. keyRepeatRunning
     * keeps a second thread from starting while one is still looping.
     */
    Runnable keyRepeatTask = new KeyRepeatTask();
    /**
     * Written on the UI thread and read by the repeat thread on every pass. A new press during a
     * hold therefore only changes what the running loop sends.
     */
    private short keyCode = 0;
    /**
     * A fragment field, not an adapter field, so the push of stored AC state into multiRemote in
     * reloadStatus happens at most once per fragment, even if the AC page is built again.
     */
    private boolean firstLoad = true;
    private boolean active = false;
    private boolean pressedFlag = false;
    /**
     * Loop condition of KeyRepeatTask. LongClickListener sets it and TouchListener clears it on
     * ACTION_UP or ACTION_CANCEL.
     */
    private boolean longPressed = false;
    /**
     * Marks a key as in progress. The repeat thread clears it when it ends, and the no-feedback
     * paths clear it at once. AcClickListener drops taps while it is true.
     */
    private boolean busy = false;
    /**
     * Static AC state that sendIrCode steps for each key. AcClickListener copies it into the
     * adapter's status after each send.
     */
    public static AirRemoteStatus airStatus;

    /**
     * Each construction replaces the shared static airStatus. Creating any panel, of any kind,
     * therefore discards the AC state built up by an earlier panel.
     */
    public RemotePannelFragment() {
        airStatus = new AirRemoteStatus("off", "r", "25", "0", "0", "0");
    }

    /**
     * Maps kind 1, 2, 3 and 5 to "TV", "AC", "BOX" and "DSLR". Any other kind, such as 4, leaves
     * pannelType null, and onCreateView cannot build a panel from null.
     */
    public static RemotePannelFragment newInstanceByKind(int id, int kind) {
        RemotePannelFragment f = new RemotePannelFragment();
        f.pannelKind = kind;
        switch (kind) {
            case 1:
                f.pannelType = "TV";
                break;
            case 2:
                f.pannelType = "AC";
                break;
            case 3:
                f.pannelType = "BOX";
                break;
            case 5:
                f.pannelType = "DSLR";
                break;
        }
        f.remoteId = id;
        return f;
    }

    /**
     * Takes the type string as given. It is the only factory here that can produce "PAIRBOX",
     * "BESTV", "BESTVPAIRBOX" or "TCLTV" for another kind, and the string must match one that
     * onCreateView checks.
     */
    public static RemotePannelFragment newInstanceWithName(int id,int kind,String name){
        RemotePannelFragment f = new RemotePannelFragment();
        f.pannelKind=kind;
        f.pannelType = name;
        f.remoteId = id;
        return f;
    }

    /**
     * tclTv matters only for kind 1, where it selects "TCLTV" instead of "TV".
     */
    public static RemotePannelFragment newInstanceWithFlag(int id, int kind, boolean tclTv) {
        // As in newInstanceByKind, kinds other than 1, 2, 3 and 5 leave pannelType null.
        RemotePannelFragment f = new RemotePannelFragment();
        f.pannelKind = kind;
        switch (kind) {
            case 1:
                if (tclTv)
                    f.pannelType = "TCLTV";
                else
                    f.pannelType = "TV";
                break;
            case 2:
                f.pannelType = "AC";
                break;
            case 3:
                f.pannelType = "BOX";
                break;
            case 5:
                f.pannelType = "DSLR";
                break;
        }
        f.remoteId = id;
        return f;
    }

    /**
     * remoteId stays 0, so an AC panel built this way never reads or saves its state in the
     * database and skips the first-load sync.
     */
    public static RemotePannelFragment newInstanceByType(String type) {
        RemotePannelFragment f = new RemotePannelFragment();
        f.pannelType = type;
        return f;
    }

    /**
     * Shows only the arrows that lead to an existing page. For the three-page TV and BOX pagers,
     * page 0 shows only down, page 1 shows both and page 2 shows only up. BESTV variants have only
     * two pages, so page 1 is their last page and shows only up.
     */
    private void updateButtons(int position) {
        if (position == 0) {
            downButton.setVisibility(View.VISIBLE);
            upButton.setVisibility(View.GONE);
        } else if (position == 1) {
            if (pannelType.equals("BESTV") || pannelType.equals("BESTVPAIRBOX")) {
                downButton.setVisibility(View.GONE);
                upButton.setVisibility(View.VISIBLE);
            } else {
                downButton.setVisibility(View.VISIBLE);
                upButton.setVisibility(View.VISIBLE);
            }
        } else {
            downButton.setVisibility(View.GONE);
            upButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Installed only by TouchListener on ACTION_DOWN. It sets longPressed before calling
     * handleKeyPress so the repeat thread keeps looping until the finger lifts. Returning true
     * consumes the long click, so Android does not also fire a click on release.
     */
    class LongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            longPressed = true;
            handleKeyPress(v);
            return true;
        }

    }

    /**
     * Returns false so the button's own click and long-click handling still run after this
     * listener. Long clicks are switched on per touch and off again on release or cancel.
     */
    class TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setLongClickable(true);
                    v.setOnLongClickListener(longClickListener);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setLongClickable(false);
                    // Clearing longPressed here ends the repeat loop after its current 200 ms
                    // sleep.
                    longPressed = false;
                    break;
            }
            return false;
        }
    }

    /**
     * Fragment-level click handler that goes straight to handleKeyPress, without the analytics and
     * dialog steps of the adapter listeners.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            handleKeyPress(v);
        }
    }

    /**
     * Shared path for taps and long presses. It sets busy first. With the audioswitch setting on,
     * it plays feedback and converts the button's hex key string to a short. For example, "1A"
     * becomes 26, and an empty key becomes "-1", which is skipped. With the setting off, it clears
     * the press flags and busy and sends nothing.
     */
    private void handleKeyPress(View v) {
        busy = true;

        if (ContextWrap.getSettings().audioswitch) {
            FeedbackHelper.playFeedback();
            String key = ButtonKeys.getKeyCode(v);
            if (key.equals(""))
                key = "-1";
            // The key is parsed in base 16 and then narrowed to a short, so "FFFF" (65535) wraps
            // to -1 and is skipped like an empty key. A string that is not hex throws
            // NumberFormatException.
            short parsedCode = (short) Integer.parseInt(key, 16);
            if (parsedCode != -1) {
                keyCode = parsedCode;
                // If a repeat thread is already running, only keyCode changes, and that loop sends
                // the new code on its next pass.
                if (!keyRepeatRunning) {
                    keyRepeatRunning = true;
                    new Thread(keyRepeatTask).start();
                }
            }
        } else {
            resetKeyState();
            busy = false;
        }
    }

    /**
     * Clears the press flags without touching busy or keyRepeatRunning, so a running repeat thread
     * stops after its current sleep.
     */
    private void resetKeyState() {
        pressedFlag = false;
        longPressed = false;
    }

    /**
     * Must be called before key presses reach the repeat task while the fragment is active,
     * because the task calls processKey on this object. syncStatus does nothing until it is set.
     */
    public void setRemote(MultiRemote remote) {
        multiRemote = remote;
    }

    /**
     * 发送一个key的code的值
     *
     * @param code
     */
    public void sendIrCode(String code, Context c) {
        // Needs remoteCodeJson. Its "v" picks the key format and its
        // "rc_command" string is parsed as a JSON object keyed by state name. A missing "v" reads
        // as 0, and every version other than 1 and 3 sends nothing. The code argument is parsed as
        // decimal, so power must arrive as "100" to match 0x64, and a non-numeric code throws
        // NumberFormatException.
        if (remoteCodeJson == null) {
            // Without a code table nothing is sent and airStatus stays unchanged, so the display
            // that AcClickListener refreshes afterwards shows the old state.
            Log.e("kongtiao", "cur ac Code Json is null!! ,return");
            return;
        }

        String wd[] = {"r", "h", "a", "d", "w"};
        String ws[] = {"0", "1", "2", "3"};
        String win[] = {"0", "1"};
        String lr[] = {"0", "1"};
        // The version decides both the state rules below and the key format: version 3 uses long
        // state keys and version 1 uses short "a"-prefixed keys.
        int version = remoteCodeJson.optInt("v");
        // optString returns an empty string when "rc_command" is missing. Parsing that empty
        // string throws JSONException, which is logged before the method returns.
        String remoteJsonStr = remoteCodeJson.optString("rc_command");
        JSONObject airCodeJson;
        try {
            airCodeJson = new JSONObject(remoteJsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("kongtiao", e.getMessage());
            return;
        }
        // 0x64 开关
        // 0x65 模式 r-h-a-d-w-r...
        // 0x66 温度+
        // 0x67 温度-
        // 0x68 风速
        // 0x69 上下扫风
        // 0x6A 左右扫风
        if (version == 3) {
            // The switch parses code in base 10. A value with no case here, such as "1", changes
            // no state and falls through to send the code for the current state.
            switch (Integer.valueOf(code)) {
                case 0x64:
                    // A power press while on sends the "off" entry's src and returns at once,
                    // skipping the state-code send below. The table must contain "off", because
                    // optJSONObject returns null when it is absent.
                    if (airStatus.powerStatus.equals("on")) {
                        airStatus.setPower("off");
                        String offCode = airCodeJson.optJSONObject("off").optString("src");
                        powerOn = false;
                        InfraredHelper.sendInfrared(c, offCode);
                        return;
                    }
                    // Power on only sets the flag here. The two codes it needs are sent after the
                    // switch.
                    powerOn = true;
                    airStatus.setPower("on");
                    break;
                case 0x65:
                    // The mode cycles r, h, a, d, w and back to r, and any unknown mode resets to
                    // r. Modes a and d blank the temperature, d forces speed 1, and w restores
                    // speed 1 and 25 degrees if those were cleared.
                    switch (airStatus.airMode) {
                        case "r":
                            airStatus.airMode = "h";
                            break;
                        case "h":
                            airStatus.airMode = "a";
                            airStatus.airTemperature = "";
                            break;
                        case "a":
                            airStatus.airMode = "d";
                            airStatus.airTemperature = "";
                            airStatus.windySpeed = "1";

                            break;
                        case "d":
                            airStatus.airMode = "w";
                            // getSpeed must hold a decimal digit here, because Integer.valueOf
                            // throws on anything else.
                            if (Integer.valueOf(airStatus.getSpeed()) == 0) {
                                airStatus.windySpeed = "1";
                            }
                            if (airStatus.airTemperature.equals("")) {
                                airStatus.airTemperature = "25";
                            }
                            break;
                        case "w":
                            airStatus.airMode = "r";
                            break;
                        default:
                            airStatus.airMode = "r";
                    }
                    break;
                case 0x66:
                    // In modes a and d the temperature stays blank. Otherwise a blank becomes 25
                    // before the step, and the result is capped at 30: blank gives 26, and 30 goes
                    // to 31, which is clamped back to 30.
                    if (airStatus.airMode == "a" || airStatus.airMode == "d") {
                        airStatus.setTemperature("");
                    } else {
                        if (airStatus.getTemperature().equals("")) {
                            airStatus.setTemperature("25");
                        }
                        int tam = Integer.valueOf(airStatus.getTemperature());
                        tam++;
                        if (tam >= 31) {
                            tam = 30;
                        }
                        airStatus.setTemperature(String.valueOf(tam));
                    }
                    break;
                case 0x67:
                    // The same rule as the up key, with a floor of 16: 16 goes to 15, which is
                    // raised back to 16.
                    if (airStatus.airMode == "a" || airStatus.airMode == "d") {
                        airStatus.setTemperature("");
                    } else {
                        if (airStatus.getTemperature().equals("")) {
                            airStatus.setTemperature("25");
                        }
                        int tam = Integer.valueOf(airStatus.getTemperature());
                        tam--;
                        if (tam <= 15) {
                            tam = 16;
                        }
                        airStatus.setTemperature(String.valueOf(tam));
                    }
                    break;
                case 0x68:
                    // Mode d always forces speed 1. In mode w the speed cycles 1, 2, 3, 1 and
                    // skips 0: 3 + 1 = 4, 4 % 4 = 0, which becomes 1. Other modes cycle through 0
                    // to 3.
                    if (airStatus.airMode == "d") {
                        airStatus.windySpeed = "1";
                    } else if (airStatus.airMode == "w") {
                        int s = Integer.valueOf(airStatus.getSpeed());
                        s++;
                        s = s % 4;
                        if (s == 0)
                            s = 1;
                        airStatus.setSpeed(String.valueOf(s));
                    } else {
                        int s = Integer.valueOf(airStatus.getSpeed());
                        s++;
                        s = s % 4;
                        airStatus.setSpeed(String.valueOf(s));
                    }
                    break;
                case 0x69:
                    // Up-down swing flips between 0 and 1: (1 + 1) % 2 = 0.
                    int swing = Integer.valueOf(airStatus.getSwing());
                    swing++;
                    swing = swing % 2;
                    airStatus.setSwing(String.valueOf(swing));
                    break;
                case 0x6A:
                    // Left-right swing flips between 0 and 1 in the same way as up-down swing.
                    int position = Integer.valueOf(airStatus.getPosition());
                    position++;
                    position = position % 2;
                    airStatus.setPosition(String.valueOf(position));

                    break;
            }
            // Power on sends the "on" code and then the fixed default state "r_s0_25_u1_l0_p0". If
            // either entry is missing, the method returns before powerOn is cleared, so the next
            // non-power key also takes this branch.
            if (powerOn) {
                JSONObject codeEntry = airCodeJson.optJSONObject("on");
                if (codeEntry != null) {
                    InfraredHelper.sendInfrared(c, codeEntry.optString("src"));
                    codeEntry = airCodeJson.optJSONObject("r_s0_25_u1_l0_p0");
                    if (codeEntry != null) {
                        InfraredHelper.sendInfrared(c, codeEntry.optString("src"));
                    } else {
                        return;
                    }
                } else {
                    return;
                }
                powerOn = false;
            } else {
                // The key is built from the current state. Mode r, speed 1, 26 degrees, swing 0
                // and position 1 give "r_s1_26_u0_l1_p0". In mode a the blank temperature gives
                // "a_s0__u0_l0_p0", so the table needs keys of that shape.
                String stateKey = airStatus.airMode + "_s" + airStatus.windySpeed + "_" + airStatus.airTemperature
                        + "_u" + airStatus.airSwing + "_l" + airStatus.swingPosition + "_p0";
                LogUtil.infoIfLoggable("IRUTILS", stateKey);
                JSONObject codeEntry = airCodeJson.optJSONObject(stateKey);
                // If the table has no entry for this state, nothing is sent, but the state change
                // made above is kept.
                if (codeEntry == null) {
                    return;
                }
                String src = codeEntry.optString("src");
                if (src != null) {
                    InfraredHelper.sendInfrared(c, src);
                }
            }
        } else if (version == 1) {
            // Version 1 handles power in the same way as version 3, but the cases after it follow
            // their own rules.
            switch (Integer.valueOf(code)) {
                case 0x64:
                    if (airStatus.powerStatus.equals("on")) {
                        airStatus.setPower("off");
                        String offCode = airCodeJson.optJSONObject("off").optString("src");
                        powerOn = false;
                        InfraredHelper.sendInfrared(c, offCode);
                        return;
                    }
                    powerOn = true;
                    airStatus.setPower("on");
                    break;
                case 0x65:
                    // The mode cycles r, h, a, d, w and back to r. Modes a, d and w blank the
                    // temperature, and it comes back as 25 only on the return to r. Mode h keeps
                    // the current temperature.
                    switch (airStatus.airMode) {
                        case "r":
                            airStatus.airMode = "h";
                            break;
                        case "h":
                            airStatus.airMode = "a";
                            airStatus.airTemperature = "";
                            break;
                        case "a":
                            airStatus.airMode = "d";
                            airStatus.airTemperature = "";

                            break;
                        case "d":
                            airStatus.airMode = "w";
                            airStatus.airTemperature = "";
                            break;
                        case "w":
                            airStatus.airMode = "r";
                            if (airStatus.airTemperature.equals("")) {
                                airStatus.airTemperature = "25";
                            }
                            break;
                        default:
                            airStatus.airMode = "r";
                    }
                    break;
                case 0x66:
                    // The temperature keys follow the same 16 to 30 range and blank rules as in
                    // version 3.
                    if (airStatus.airMode == "a" || airStatus.airMode == "d") {
                        airStatus.setTemperature("");
                    } else {
                        if (airStatus.getTemperature().equals("")) {
                            airStatus.setTemperature("25");
                        }
                        int tam = Integer.valueOf(airStatus.getTemperature());
                        tam++;
                        if (tam >= 31) {
                            tam = 30;
                        }
                        airStatus.setTemperature(String.valueOf(tam));
                    }
                    break;
                case 0x67:
                    if (airStatus.airMode == "a" || airStatus.airMode == "d") {
                        airStatus.setTemperature("");
                    } else {
                        if (airStatus.getTemperature().equals("")) {
                            airStatus.setTemperature("25");
                        }
                        int tam = Integer.valueOf(airStatus.getTemperature());
                        tam--;
                        if (tam <= 15) {
                            tam = 16;
                        }
                        airStatus.setTemperature(String.valueOf(tam));
                    }
                    break;
                case 0x68:
                    // Version 1 tables have no speed or swing codes, so these three keys show a
                    // toast and return without changing state or sending anything.
                    Toast.makeText(c, "该空调机型不支持该按键", Toast.LENGTH_SHORT).show();
                    return;
                case 0x69:
                    Toast.makeText(c, "该空调机型不支持该按键", Toast.LENGTH_SHORT).show();
                    return;
                case 0x6A:
                    Toast.makeText(c, "该空调机型不支持该按键", Toast.LENGTH_SHORT).show();
                    return;

            }
            // The "on" entry is required here. Without it the method returns with powerOn still
            // set.
            if (powerOn) {
                JSONObject codeEntry = airCodeJson.optJSONObject("on");
                if (codeEntry != null) {
                    InfraredHelper.sendInfrared(c, codeEntry.optString("src"));
                    // Version 1 power-on sends "on" followed by the fixed "ar25" code, where the
                    // table has one.
                    codeEntry = airCodeJson.optJSONObject("ar25");
                    if (codeEntry != null) {
                        InfraredHelper.sendInfrared(c, codeEntry.optString("src"));
                    }
                } else {
                    return;
                }
                powerOn = false;
            } else {
                // The short key joins "a", the mode and the temperature. Mode h at 28 degrees
                // gives "ah28", and mode d with a blank temperature gives "ad".
                String stateKey = "a" + airStatus.airMode + airStatus.airTemperature;
                LogUtil.infoIfLoggable("IRUTILS", stateKey);
                JSONObject codeEntry = airCodeJson.optJSONObject(stateKey);
                if (codeEntry == null) {
                    return;
                }
                String src = codeEntry.optString("src");
                if (src != null) {
                    InfraredHelper.sendInfrared(c, src);
                }
            }

        }
    }

    /**
     * Runs on its own thread. The do-while sends at least once per start, and the loop repeats
     * every 200 ms while longPressed holds. It clears keyRepeatRunning and busy only on exit,
     * which lets the next press start a new thread.
     */
    class KeyRepeatTask implements Runnable {
        @Override
        public void run() {
            do {
                // While the fragment is inactive, the loop still sleeps and then ends normally but
                // sends nothing.
                if (isActive()) {
                    multiRemote.processKey(keyCode);
                }

                try {
                    // The 200 ms sleep sets the repeat rate, about five codes per second during a
                    // hold. An interrupt only cuts one wait short.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (longPressed);
            keyRepeatRunning = false;
            busy = false;
        }
    }

    /**
     * Only page selection matters here. It keeps the arrow buttons matched to the page after a
     * swipe or an arrow tap.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateButtons(position);
        }
    }

    /**
     * 设置当前界面为显示状态
     *
     * @param active
     */
    public void setActive(boolean active) {
        // Gates processKey in the repeat thread. Presses while inactive still play feedback and
        // start a thread that sends nothing.
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Does nothing unless onCreateView built an AC pager. It reloads the stored or remote state
     * into the display.
     */
    public void refreshAcPage() {
        if (acPagerAdapter != null) {
            acPagerAdapter.reloadStatus();
        }
    }

    /**
     * Set only when pannelType is "AC", and it stays null for every other panel.
     */
    AcPagerAdapter acPagerAdapter;

    /**
     * A screenPORTRAIT setting of 0 locks the activity to reverse portrait. Only pannelType is
     * restored from saved state; remoteId, pannelKind and multiRemote come back at their defaults
     * after a recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextWrap.getSettings().screenPORTRAIT == 0) {
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
        if ((savedInstanceState != null)
                && savedInstanceState.containsKey("TestFragment:Content")) {
            pannelType = savedInstanceState.getString("TestFragment:Content");
        }
    }

    /**
     * Selects the adapter by pannelType. Three-page pagers keep 2 offscreen pages so all their
     * pages stay built, and the two-page BESTV pagers keep 1. The single-page AC and DSLR panels
     * hide both arrows. An unknown type leaves the pager without an adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.remote_pannel, container, false);
        viewPager = (VerticalViewPager) v.findViewById(R.id.verticalviewpager);
        upButton = (Button) v.findViewById(R.id.btn_pannel_up);
        downButton = (Button) v.findViewById(R.id.btn_pannel_down);
        downButton.setOnClickListener(arrowClickListener);
        upButton.setOnClickListener(arrowClickListener);
        if (pannelType.equals("TV")) {
            viewPager.setAdapter(new TvPagerAdapter());
            // The pager starts at item 0, so this shows only the down arrow until a page change
            // arrives through pageChangeListener.
            updateButtons(viewPager.getCurrentItem());
            viewPager.setOffscreenPageLimit(2);
            viewPager.setOnPageChangeListener(pageChangeListener);
        } else if (pannelType.equals("AC")) {
            acPagerAdapter = new AcPagerAdapter();
            viewPager.setAdapter(acPagerAdapter);
            downButton.setVisibility(View.GONE);
            upButton.setVisibility(View.GONE);
        } else if (pannelType.equals("BOX")) {
            viewPager.setAdapter(new BoxPagerAdapter());
            viewPager.setOffscreenPageLimit(2);
            updateButtons(viewPager.getCurrentItem());
            viewPager.setOnPageChangeListener(pageChangeListener);
        } else if (pannelType.equals("PAIRBOX")) {
            viewPager.setAdapter(new BoxPagerAdapter("PAIRBOX"));
            viewPager.setOffscreenPageLimit(2);
            updateButtons(viewPager.getCurrentItem());
            viewPager.setOnPageChangeListener(pageChangeListener);
        } else if (pannelType.equals("BESTV")) {
            viewPager.setAdapter(new BoxPagerAdapter("BESTV"));
            viewPager.setOffscreenPageLimit(1);
            updateButtons(viewPager.getCurrentItem());
            viewPager.setOnPageChangeListener(pageChangeListener);
        } else if (pannelType.equals("BESTVPAIRBOX")) {
            viewPager.setAdapter(new BoxPagerAdapter("BESTVPAIRBOX"));
            viewPager.setOffscreenPageLimit(1);
            updateButtons(viewPager.getCurrentItem());
            viewPager.setOnPageChangeListener(pageChangeListener);
        } else if (pannelType.equals("TCLTV")) {
            viewPager.setAdapter(new TvPagerAdapter("TCLTV"));
            updateButtons(viewPager.getCurrentItem());
            viewPager.setOffscreenPageLimit(2);
            viewPager.setOnPageChangeListener(pageChangeListener);
        } else if (pannelType.equals("DSLR")) {
            // updateButtons shows the down arrow for page 0, so both arrows are hidden right after
            // it because this panel has only one page.
            viewPager.setAdapter(new DslrPagerAdapter());
            updateButtons(viewPager.getCurrentItem());
            downButton.setVisibility(View.GONE);
            upButton.setVisibility(View.GONE);
        }
        v.invalidate();
        return v;
    }

    /**
     * Stores pannelType under the same key that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("TestFragment:Content", pannelType);
    }

    /**
     * Three TV pages: power, volume and channel first, then digits, then menu and navigation. The
     * "TCLTV" variant swaps the third layout and shows back, out and home. Button fields hold the
     * views of the most recently built page.
     */
    private class TvPagerAdapter extends PagerAdapter {

        private String variant = "";
        private Button powerButton;
        private Button avTvButton;
        private Button menuButton;
        private Button backButton;
        private Button outButton;
        private Button okButton;
        private Button upButton;
        private Button downButton;
        private Button leftButton;
        private Button rightButton;
        private Button homeButton;
        private Button volAddButton;
        private Button muteButton;
        private Button volDownButton;
        private Button chDownButton;
        private Button chAddButton;
        private Button clearButton;
        private Button tvTurnButton;
        private Button tvDigit1Button;
        private Button tvDigit2Button;
        private Button tvDigit3Button;
        private Button tvDigit4Button;
        private Button tvDigit5Button;
        private Button tvDigit6Button;
        private Button tvDigit7Button;
        private Button tvDigit8Button;
        private Button tvDigit9Button;
        private Button tvDigit0Button;

        public TvPagerAdapter() {

        }

        public TvPagerAdapter(String variant) {
            this.variant = variant;
        }

        /**
         * Returning POSITION_NONE makes the pager rebuild every page whenever the adapter's data
         * is reported as changed.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Each page's buttons get this adapter's click listener for taps and the fragment's touch
         * listener, which turns on long-press repeat.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup v=null;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            switch (position) {
                case 0:
                    v = (ViewGroup) inflater.inflate(R.layout.tv1, container, false);
                    powerButton = (Button) v.findViewById(R.id.btn_tv_power);
                    avTvButton = (Button) v.findViewById(R.id.btn_tv_avtv);
                    muteButton = (Button) v.findViewById(R.id.btn_tv_mute);
                    volAddButton = (Button) v.findViewById(R.id.btn_tv_voladd);
                    volDownButton = (Button) v.findViewById(R.id.btn_tv_voldesc);
                    chDownButton = (Button) v.findViewById(R.id.btn_tv_chdesc);
                    chAddButton = (Button) v.findViewById(R.id.btn_tv_chadd);
                    powerButton.setOnClickListener(clickListener);
                    avTvButton.setOnClickListener(clickListener);
                    muteButton.setOnClickListener(clickListener);
                    volAddButton.setOnClickListener(clickListener);
                    volDownButton.setOnClickListener(clickListener);
                    chDownButton.setOnClickListener(clickListener);
                    chAddButton.setOnClickListener(clickListener);
                    powerButton.setOnTouchListener(touchListener);
                    avTvButton.setOnTouchListener(touchListener);
                    muteButton.setOnTouchListener(touchListener);
                    volAddButton.setOnTouchListener(touchListener);
                    volDownButton.setOnTouchListener(touchListener);
                    chDownButton.setOnTouchListener(touchListener);
                    chAddButton.setOnTouchListener(touchListener);
                    container.addView(v);
                    break;
                case 1:
                    v = (ViewGroup) inflater.inflate(R.layout.tv2, container, false);
                    tvDigit1Button = (Button) v.findViewById(R.id.btn_tv_1);
                    tvDigit2Button = (Button) v.findViewById(R.id.btn_tv_2);
                    tvDigit3Button = (Button) v.findViewById(R.id.btn_tv_3);
                    tvDigit4Button = (Button) v.findViewById(R.id.btn_tv_4);
                    tvDigit5Button = (Button) v.findViewById(R.id.btn_tv_5);
                    tvDigit6Button = (Button) v.findViewById(R.id.btn_tv_6);
                    tvDigit7Button = (Button) v.findViewById(R.id.btn_tv_7);
                    tvDigit8Button = (Button) v.findViewById(R.id.btn_tv_8);
                    tvDigit9Button = (Button) v.findViewById(R.id.btn_tv_9);
                    tvDigit0Button = (Button) v.findViewById(R.id.btn_tv_0);
                    clearButton = (Button) v.findViewById(R.id.btn_tv_clear);
                    tvTurnButton = (Button) v.findViewById(R.id.btn_tv_turn);
                    tvDigit1Button.setOnClickListener(clickListener);
                    tvDigit2Button.setOnClickListener(clickListener);
                    tvDigit3Button.setOnClickListener(clickListener);
                    tvDigit4Button.setOnClickListener(clickListener);
                    tvDigit5Button.setOnClickListener(clickListener);
                    tvDigit6Button.setOnClickListener(clickListener);
                    tvDigit7Button.setOnClickListener(clickListener);
                    tvDigit8Button.setOnClickListener(clickListener);
                    tvDigit9Button.setOnClickListener(clickListener);
                    tvDigit0Button.setOnClickListener(clickListener);
                    clearButton.setOnClickListener(clickListener);
                    tvTurnButton.setOnClickListener(clickListener);
                    tvDigit1Button.setOnTouchListener(touchListener);
                    tvDigit2Button.setOnTouchListener(touchListener);
                    tvDigit3Button.setOnTouchListener(touchListener);
                    tvDigit4Button.setOnTouchListener(touchListener);
                    tvDigit5Button.setOnTouchListener(touchListener);
                    tvDigit6Button.setOnTouchListener(touchListener);
                    tvDigit7Button.setOnTouchListener(touchListener);
                    tvDigit8Button.setOnTouchListener(touchListener);
                    tvDigit9Button.setOnTouchListener(touchListener);
                    tvDigit0Button.setOnTouchListener(touchListener);
                    clearButton.setOnTouchListener(touchListener);
                    tvTurnButton.setOnTouchListener(touchListener);
                    container.addView(v);
                    break;
                case 2:
                    // The alternate layout must contain btn_tv_home, because the "TCLTV" branch
                    // below wires it without a null check.
                    if (variant.equals("TCLTV")) {
                        v = (ViewGroup) inflater.inflate(R.layout.tv4, container, false);
                    } else {
                        v = (ViewGroup) inflater.inflate(R.layout.tv3, container, false);
                    }
                    menuButton = (Button) v.findViewById(R.id.btn_tv_menu);
                    backButton = (Button) v.findViewById(R.id.btn_tv_back);
                    outButton = (Button) v.findViewById(R.id.btn_tv_out);
                    okButton = (Button) v.findViewById(R.id.btn_tv_ok);
                    upButton = (Button) v.findViewById(R.id.btn_tv_up);
                    downButton = (Button) v.findViewById(R.id.btn_tv_down);
                    leftButton = (Button) v.findViewById(R.id.btn_tv_left);
                    rightButton = (Button) v.findViewById(R.id.btn_tv_right);
                    menuButton.setOnClickListener(clickListener);
                    backButton.setOnClickListener(clickListener);
                    outButton.setOnClickListener(clickListener);
                    okButton.setOnClickListener(clickListener);
                    upButton.setOnClickListener(clickListener);
                    downButton.setOnClickListener(clickListener);
                    leftButton.setOnClickListener(clickListener);
                    rightButton.setOnClickListener(clickListener);
                    menuButton.setOnTouchListener(touchListener);
                    backButton.setOnTouchListener(touchListener);
                    outButton.setOnTouchListener(touchListener);
                    okButton.setOnTouchListener(touchListener);
                    upButton.setOnTouchListener(touchListener);
                    downButton.setOnTouchListener(touchListener);
                    leftButton.setOnTouchListener(touchListener);
                    rightButton.setOnTouchListener(touchListener);
                    if (variant.equals("TCLTV")) {
                        backButton.setVisibility(View.VISIBLE);
                        outButton.setVisibility(View.VISIBLE);
                        homeButton = (Button) v.findViewById(R.id.btn_tv_home);
                        homeButton.setOnClickListener(clickListener);
                        homeButton.setOnTouchListener(touchListener);
                    } else {
                        // The standard layout keeps back and out invisible but still wired, so
                        // they keep their place in the layout.
                        backButton.setVisibility(View.INVISIBLE);
                        outButton.setVisibility(View.INVISIBLE);
                    }
                    container.addView(v);
                    break;
            }

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Must match the cases in instantiateItem, because positions 0 to 2 are the only ones that
         * build a view.
         */
        @Override
        public int getCount() {
            return 3;
        }

        public View.OnClickListener clickListener = new TvClickListener();

        /**
         * Logs an analytics event with the key's name when analytics is on, sends the key, and
         * then asks through a dialog whether the device responded. Long presses skip this listener
         * and go straight to handleKeyPress.
         */
        class TvClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                if (GlobalVar.useUmeng) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("key", ButtonKeys.getKeyName(v));
                    MobclickAgent.onEvent(getActivity(), "usetv", map);
                }
                handleKeyPress(v);
                DialogHelper.askIfButtonResponded(getActivity());

            }

        }

    }

    /**
     * Set-top box panel. The empty variant and "PAIRBOX" have three pages, while "BESTV" and
     * "BESTVPAIRBOX" have two pages with their own layouts. Page 0 builds a SmallPanel helper,
     * which the TV button opens.
     */
    private class BoxPagerAdapter extends PagerAdapter {

        private String variant = "";
        private Button boxPowerButton;
        private Button boxTvButton;
        private Button boxVolAddButton;
        private Button boxMuteButton;
        private Button boxVolDownButton;
        private Button boxChDownButton;
        private Button boxChAddButton;
        private Button boxOk2Button;
        private Button boxUpButton;
        private Button boxDownButton;
        private Button boxLeftButton;
        private Button boxBackButton;
        private Button boxMenuButton;
        private Button boxOkButton;
        private Button boxTurnButton;
        private Button boxDigit7Button;
        private Button boxDigit8Button;
        private Button boxDigit9Button;
        private Button boxDigit4Button;
        private Button boxDigit5Button;
        private Button boxDigit6Button;
        private Button boxDigit1Button;
        private Button boxDigit2Button;
        private Button boxDigit3Button;
        private Button boxDigit0Button;
        private Button boxOutButton;
        private SmallPanel keyHelper;
        private Button boxRightButton;
        private Button bestvHomeButton;
        private Button bestvJingButton;
        private Button bestvStarButton;

        public BoxPagerAdapter() {

        }

        public BoxPagerAdapter(String variant) {
            this.variant = variant;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup v=null;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            switch (position) {
                case 0:
                    // The BESTV first page combines navigation, home and volume, which is why
                    // these variants need no third page.
                    if (variant.equals("BESTV") || variant.equals("BESTVPAIRBOX")) {
                        v = (ViewGroup) inflater.inflate(R.layout.bestvbox1, container, false);
                        boxPowerButton = (Button) v.findViewById(R.id.btn_box_power);
                        boxTvButton = (Button) v.findViewById(R.id.btn_box_tv);
                        boxOk2Button = (Button) v.findViewById(R.id.btn_box_ok2);
                        boxUpButton = (Button) v.findViewById(R.id.btn_box_up);
                        boxDownButton = (Button) v.findViewById(R.id.btn_box_down);
                        boxLeftButton = (Button) v.findViewById(R.id.btn_box_left);
                        boxRightButton = (Button) v.findViewById(R.id.btn_box_right);
                        boxBackButton = (Button) v.findViewById(R.id.btn_box_back);
                        bestvHomeButton = (Button) v.findViewById(R.id.btn_bestv_home);
                        boxVolAddButton = (Button) v.findViewById(R.id.btn_box_voladd);
                        boxVolDownButton = (Button) v.findViewById(R.id.btn_box_voldesc);
                        boxPowerButton.setOnClickListener(clickListener);
                        boxTvButton.setOnClickListener(clickListener);
                        boxOk2Button.setOnClickListener(clickListener);
                        boxUpButton.setOnClickListener(clickListener);
                        boxDownButton.setOnClickListener(clickListener);
                        boxLeftButton.setOnClickListener(clickListener);
                        boxRightButton.setOnClickListener(clickListener);
                        boxBackButton.setOnClickListener(clickListener);
                        bestvHomeButton.setOnClickListener(clickListener);
                        boxVolAddButton.setOnClickListener(clickListener);
                        boxVolDownButton.setOnClickListener(clickListener);
                        boxPowerButton.setOnTouchListener(touchListener);
                        boxTvButton.setOnTouchListener(touchListener);
                        boxOk2Button.setOnTouchListener(touchListener);
                        boxUpButton.setOnTouchListener(touchListener);
                        boxDownButton.setOnTouchListener(touchListener);
                        boxLeftButton.setOnTouchListener(touchListener);
                        boxRightButton.setOnTouchListener(touchListener);
                        boxBackButton.setOnTouchListener(touchListener);
                        bestvHomeButton.setOnTouchListener(touchListener);
                        boxVolAddButton.setOnTouchListener(touchListener);
                        boxVolDownButton.setOnTouchListener(touchListener);
                    } else {
                        v = (ViewGroup) inflater.inflate(R.layout.box1, container, false);
                        boxPowerButton = (Button) v.findViewById(R.id.btn_box_power);
                        boxTvButton = (Button) v.findViewById(R.id.btn_box_tv);
                        boxMuteButton = (Button) v.findViewById(R.id.btn_box_mute);
                        boxVolAddButton = (Button) v.findViewById(R.id.btn_box_voladd);
                        boxVolDownButton = (Button) v.findViewById(R.id.btn_box_voldesc);
                        boxChDownButton = (Button) v.findViewById(R.id.btn_box_chdesc);
                        boxChAddButton = (Button) v.findViewById(R.id.btn_box_chadd);
                        boxPowerButton.setOnClickListener(clickListener);
                        boxMuteButton.setOnClickListener(clickListener);
                        boxVolAddButton.setOnClickListener(clickListener);
                        boxVolDownButton.setOnClickListener(clickListener);
                        boxChDownButton.setOnClickListener(clickListener);
                        boxChAddButton.setOnClickListener(clickListener);
                        boxPowerButton.setOnTouchListener(touchListener);
                        boxMuteButton.setOnTouchListener(touchListener);
                        boxVolAddButton.setOnTouchListener(touchListener);
                        boxVolDownButton.setOnTouchListener(touchListener);
                        boxChDownButton.setOnTouchListener(touchListener);
                        boxChAddButton.setOnTouchListener(touchListener);
                    }
                    // 添加辅助面板
                    keyHelper = new SmallPanel(getActivity(), remoteId);
                    // This replaces any click listener set above, so the TV button opens the
                    // helper panel instead of sending a key. In the BESTV branch it keeps its
                    // touch listener, so a long press on it still sends its key code.
                    boxTvButton.setOnClickListener(new BoxTvClickListener());
                    // Pair variants hide the helper button but still create the helper.
                    if (variant.equals("PAIRBOX") || variant.equals("BESTVPAIRBOX"))
                        boxTvButton.setVisibility(View.INVISIBLE);
                    container.addView(v);
                    break;
                case 1:
                    if (variant.equals("BESTV") || variant.equals("BESTVPAIRBOX")) {
                        v = (ViewGroup) inflater.inflate(R.layout.bestvbox2, container, false);
                        boxDigit1Button = (Button) v.findViewById(R.id.btn_box_1);
                        boxDigit2Button = (Button) v.findViewById(R.id.btn_box_2);
                        boxDigit3Button = (Button) v.findViewById(R.id.btn_box_3);
                        boxDigit4Button = (Button) v.findViewById(R.id.btn_box_4);
                        boxDigit5Button = (Button) v.findViewById(R.id.btn_box_5);
                        boxDigit6Button = (Button) v.findViewById(R.id.btn_box_6);
                        boxDigit7Button = (Button) v.findViewById(R.id.btn_box_7);
                        boxDigit8Button = (Button) v.findViewById(R.id.btn_box_8);
                        boxDigit9Button = (Button) v.findViewById(R.id.btn_box_9);
                        boxDigit0Button = (Button) v.findViewById(R.id.btn_box_0);
                        bestvStarButton = (Button) v.findViewById(R.id.btn_bestv_star);
                        bestvJingButton = (Button) v.findViewById(R.id.btn_bestv_jing);
                        boxDigit1Button.setOnClickListener(clickListener);
                        boxDigit2Button.setOnClickListener(clickListener);
                        boxDigit3Button.setOnClickListener(clickListener);
                        boxDigit4Button.setOnClickListener(clickListener);
                        boxDigit5Button.setOnClickListener(clickListener);
                        boxDigit6Button.setOnClickListener(clickListener);
                        boxDigit7Button.setOnClickListener(clickListener);
                        boxDigit8Button.setOnClickListener(clickListener);
                        boxDigit9Button.setOnClickListener(clickListener);
                        boxDigit0Button.setOnClickListener(clickListener);
                        bestvStarButton.setOnClickListener(clickListener);
                        bestvJingButton.setOnClickListener(clickListener);
                        boxDigit1Button.setOnTouchListener(touchListener);
                        boxDigit2Button.setOnTouchListener(touchListener);
                        boxDigit3Button.setOnTouchListener(touchListener);
                        boxDigit4Button.setOnTouchListener(touchListener);
                        boxDigit5Button.setOnTouchListener(touchListener);
                        boxDigit6Button.setOnTouchListener(touchListener);
                        boxDigit7Button.setOnTouchListener(touchListener);
                        boxDigit8Button.setOnTouchListener(touchListener);
                        boxDigit9Button.setOnTouchListener(touchListener);
                        boxDigit0Button.setOnTouchListener(touchListener);
                        bestvStarButton.setOnTouchListener(touchListener);
                        bestvJingButton.setOnTouchListener(touchListener);
                    } else {
                        v = (ViewGroup) inflater.inflate(R.layout.box2, container, false);
                        boxDigit1Button = (Button) v.findViewById(R.id.btn_box_1);
                        boxDigit2Button = (Button) v.findViewById(R.id.btn_box_2);
                        boxDigit3Button = (Button) v.findViewById(R.id.btn_box_3);
                        boxDigit4Button = (Button) v.findViewById(R.id.btn_box_4);
                        boxDigit5Button = (Button) v.findViewById(R.id.btn_box_5);
                        boxDigit6Button = (Button) v.findViewById(R.id.btn_box_6);
                        boxDigit7Button = (Button) v.findViewById(R.id.btn_box_7);
                        boxDigit8Button = (Button) v.findViewById(R.id.btn_box_8);
                        boxDigit9Button = (Button) v.findViewById(R.id.btn_box_9);
                        boxDigit0Button = (Button) v.findViewById(R.id.btn_box_0);
                        boxOkButton = (Button) v.findViewById(R.id.btn_box_ok);
                        boxTurnButton = (Button) v.findViewById(R.id.btn_box_turn);
                        boxDigit1Button.setOnClickListener(clickListener);
                        boxDigit2Button.setOnClickListener(clickListener);
                        boxDigit3Button.setOnClickListener(clickListener);
                        boxDigit4Button.setOnClickListener(clickListener);
                        boxDigit5Button.setOnClickListener(clickListener);
                        boxDigit6Button.setOnClickListener(clickListener);
                        boxDigit7Button.setOnClickListener(clickListener);
                        boxDigit8Button.setOnClickListener(clickListener);
                        boxDigit9Button.setOnClickListener(clickListener);
                        boxDigit0Button.setOnClickListener(clickListener);
                        boxOkButton.setOnClickListener(clickListener);
                        boxTurnButton.setOnClickListener(clickListener);
                        boxDigit1Button.setOnTouchListener(touchListener);
                        boxDigit2Button.setOnTouchListener(touchListener);
                        boxDigit3Button.setOnTouchListener(touchListener);
                        boxDigit4Button.setOnTouchListener(touchListener);
                        boxDigit5Button.setOnTouchListener(touchListener);
                        boxDigit6Button.setOnTouchListener(touchListener);
                        boxDigit7Button.setOnTouchListener(touchListener);
                        boxDigit8Button.setOnTouchListener(touchListener);
                        boxDigit9Button.setOnTouchListener(touchListener);
                        boxDigit0Button.setOnTouchListener(touchListener);
                        boxOkButton.setOnTouchListener(touchListener);
                        boxTurnButton.setOnTouchListener(touchListener);
                    }
                    container.addView(v);
                    break;
                case 2:
                    v = (ViewGroup) inflater.inflate(R.layout.box3, container, false);
                    boxMenuButton = (Button) v.findViewById(R.id.btn_box_menu);
                    boxOk2Button = (Button) v.findViewById(R.id.btn_box_ok2);
                    boxUpButton = (Button) v.findViewById(R.id.btn_box_up);
                    boxDownButton = (Button) v.findViewById(R.id.btn_box_down);
                    boxLeftButton = (Button) v.findViewById(R.id.btn_box_left);
                    boxRightButton = (Button) v.findViewById(R.id.btn_box_right);
                    boxOutButton = (Button) v.findViewById(R.id.btn_box_out);
                    boxBackButton = (Button) v.findViewById(R.id.btn_box_back);
                    boxMenuButton.setOnClickListener(clickListener);
                    boxOk2Button.setOnClickListener(clickListener);
                    boxUpButton.setOnClickListener(clickListener);
                    boxDownButton.setOnClickListener(clickListener);
                    boxLeftButton.setOnClickListener(clickListener);
                    boxRightButton.setOnClickListener(clickListener);
                    boxOutButton.setOnClickListener(clickListener);
                    boxBackButton.setOnClickListener(clickListener);
                    boxMenuButton.setOnTouchListener(touchListener);
                    boxOk2Button.setOnTouchListener(touchListener);
                    boxUpButton.setOnTouchListener(touchListener);
                    boxDownButton.setOnTouchListener(touchListener);
                    boxLeftButton.setOnTouchListener(touchListener);
                    boxRightButton.setOnTouchListener(touchListener);
                    boxOutButton.setOnTouchListener(touchListener);
                    boxBackButton.setOnTouchListener(touchListener);
                    container.addView(v);
                    break;
            }
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Disconnects the helper whenever any page is removed, not only page 0. keyHelper must
            // therefore exist before any page is destroyed.
            container.removeView((View) object);
            keyHelper.disconnect();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // The count must match instantiateItem: BESTV variants stop at position 1, and the
            // others use all three cases.
            if (variant.equals("BESTVPAIRBOX") || variant.equals("BESTV"))
                return 2;
            else
                return 3;
        }

        /**
         * Logs an analytics event for the box key and then sends it. Unlike the TV listener, it
         * shows no response dialog.
         */
        class BoxClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                if (GlobalVar.useUmeng) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("key", ButtonKeys.getKeyName(v));
                    MobclickAgent.onEvent(getActivity(), "usebox", map);
                }
                handleKeyPress(v);
            }

        }

        public View.OnClickListener clickListener = new BoxClickListener();

        /**
         * Opens the helper panel created on page 0 and sends no key.
         */
        class BoxTvClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                keyHelper.openPanel();
            }
        }

    }

    /**
     * Single page with one shutter button. The button gets no touch listener, so it has no
     * long-press repeat.
     */
    private class DslrPagerAdapter extends PagerAdapter {

        private Button takePictureButton;

        public DslrPagerAdapter() {

        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup v = (ViewGroup) inflater.inflate(R.layout.dslr, container, false);
            takePictureButton = (Button) v.findViewById(R.id.btn_dslr_takepicture);
            takePictureButton.setOnClickListener(clickListener);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return 1;
        }

        public View.OnClickListener clickListener = new DslrClickListener();

        /**
         * Unlike handleKeyPress, this plays feedback only for a valid code and never sets busy.
         * With the setting off, it clears the press flags and sends nothing.
         */
        class DslrClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                if (ContextWrap.getSettings().audioswitch) {
                    String key = ButtonKeys.getKeyCode(v);
                    if (key.equals(""))
                        key = "-1";
                    short parsedCode = (short) Integer.parseInt(key, 16);
                    if (parsedCode != -1) {
                        FeedbackHelper.playFeedback();
                        keyCode = parsedCode;
                        if (!keyRepeatRunning) {
                            keyRepeatRunning = true;
                            new Thread(keyRepeatTask).start();
                        }
                    }
                } else {
                    resetKeyState();
                }
            }
        }

    }

    // AC状态部分
    private class AcPagerAdapter extends PagerAdapter {
        /**
         * These views stay null until instantiateItem runs, and showStatus writes to them.
         * reloadStatus must therefore not run before the AC page exists.
         */
        private TextView tmpText = null;
        private TextView modeText = null;
        private TextView speedText = null;
        private Button powerButton;
        private Button windButton;
        private Button autoWindButton;
        private Button modeButton;
        private Button tmpAddButton;
        private Button tmpDownButton;
        private Button speedButton;
        /**
         * The adapter's own copy of the AC state. It is shown on screen, saved under remoteId and
         * replaced by the stored row in reloadStatus.
         */
        private Airstatus status = new Airstatus();

        /**
         * Mode and speed codes share one table because their values do not overlap. Modes a, r, d,
         * w and h map to their labels, speeds 0, 1 and 2 map to low, middle and high, "3" maps to
         * a literal label, and anything else maps to an empty string. For example, speed "1" gives
         * R.string.middle.
         */
        private final String mapModeLabel(final String s) {
            return s.equals("a") ? getString(R.string.auto) : (s.equals("r") ? getString(R.string.cold) : (s
                    .equals("d") ? getString(R.string.dry) : (s.equals("w") ? getString(R.string.fan) : (s
                    .equals("h") ? getString(R.string.warm) : (s.equals("2") ? getString(R.string.high) : (s
                    .equals("1") ? getString(R.string.middle) : (s.equals("0") ? getString(R.string.low) : (s
                    .equals("3") ? "高" : ""))))))));
        }

        /**
         * Shows mode and speed as their display labels; the passed object keeps its codes. A null
         * or "off" power state shows three blanks instead.
         */
        private final void showStatus(Airstatus state) {
            // Labels go into a fresh object, so the codes in the caller's status, which saveStatus
            // writes, stay unchanged.
            Airstatus shown = new Airstatus();
            if (state != null) {
                if (state.onoff == null || state.onoff.equals("off")) {
                    shown.temperature = " ";
                    shown.mode = " ";
                    shown.speed = " ";
                    state = shown;
                } else {
                    shown.temperature = state.temperature;
                    shown.mode = mapModeLabel(state.mode);
                    shown.speed = mapModeLabel(state.speed);
                    state = shown;
                }
                tmpText.setText(state.temperature);
                modeText.setText(state.mode);
                speedText.setText(state.speed);
            }
        }

        public AcPagerAdapter() {
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Only click listeners are set, so the AC buttons do not repeat on long press.
         * reloadStatus must come after the text views are looked up, because showStatus writes to
         * them.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup v = (ViewGroup) inflater.inflate(R.layout.ac, container, false);
            powerButton = (Button) v.findViewById(R.id.btn_ac_power);
            windButton = (Button) v.findViewById(R.id.btn_ac_wind);
            autoWindButton = (Button) v.findViewById(R.id.btn_ac_autowind);
            modeButton = (Button) v.findViewById(R.id.btn_ac_mode);
            tmpAddButton = (Button) v.findViewById(R.id.btn_ac_tmpadd);
            tmpDownButton = (Button) v.findViewById(R.id.btn_ac_tmpdesc);
            speedButton = (Button) v.findViewById(R.id.btn_ac_speed);
            tmpText = (TextView) v.findViewById(R.id.tv_ac_tmp);
            modeText = (TextView) v.findViewById(R.id.tv_ac_mode);
            speedText = (TextView) v.findViewById(R.id.tv_ac_speed);
            powerButton.setOnClickListener(clickListener);
            windButton.setOnClickListener(clickListener);
            autoWindButton.setOnClickListener(clickListener);
            modeButton.setOnClickListener(clickListener);
            tmpAddButton.setOnClickListener(clickListener);
            tmpDownButton.setOnClickListener(clickListener);
            speedButton.setOnClickListener(clickListener);

            reloadStatus();
            container.addView(v);
            return v;
        }

        /**
         * syncMode 1 pulls the remote's state into status, shows it and saves it when remoteId
         * > 0. 2 pushes status into multiRemote. Any other value resets status to off/cool/25
         * without showing it. keyCode −1 reads the current state; any other code asks for the
         * state that key would lead to. Nothing happens when multiRemote is unset or returns null.
         */
        final void syncStatus(int syncMode, short keyCode) {
            // Both sources of remoteStatus are multiRemote calls, so without a remote this whole
            // sync does nothing.
            if (multiRemote != null) {
                AirRemoteStatus remoteStatus;
                if (keyCode == -1) {
                    remoteStatus = multiRemote.getAirStatus();
                } else {
                    remoteStatus = multiRemote.getAirNextStatusMulti(keyCode);
                }
                if (remoteStatus != null) {
                    if (syncMode == 1) {
                        status.uid = remoteId;
                        status.onoff = remoteStatus.powerStatus;
                        status.temperature = remoteStatus.airTemperature;
                        status.mode = remoteStatus.airMode;
                        status.swing = remoteStatus.airSwing;
                        status.speed = remoteStatus.windySpeed;
                        status.direction = remoteStatus.swingPosition;
                        showStatus(status);
                        // Saving is skipped for remoteId 0, and saveStatus checks the uid a second
                        // time.
                        if (remoteId > 0)
                            saveStatus(status);
                    } else if (syncMode == 2) {
                        // Copies the adapter's codes into the object multiRemote returned and
                        // hands that object back, so multiRemote's state matches what was stored.
                        remoteStatus.powerStatus = status.onoff;
                        remoteStatus.airTemperature = status.temperature;
                        remoteStatus.airMode = status.mode;
                        remoteStatus.airSwing = status.swing;
                        remoteStatus.windySpeed = status.speed;
                        remoteStatus.swingPosition = status.direction;
                        multiRemote.setAirStatus(remoteStatus);
                    } else {
                        // This reset changes only status. It is neither shown nor saved.
                        status.uid = remoteId;
                        status.onoff = "off";
                        status.temperature = "25";
                        status.mode = "r";
                        status.swing = "0";
                        status.speed = "0";
                        status.direction = "0";
                    }
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Upserts by uid: any existing row for the uid leads to an update, and otherwise a new row
         * is inserted. A uid of 0 or less is ignored. Database errors are printed and otherwise
         * dropped.
         */
        final void saveStatus(Airstatus statusObj) {
            if (statusObj.uid > 0) {
                List list = new ArrayList<>();
                list.add(statusObj);
                try {
                    List<Base> storedRows = SqlHelper.readFromDb(Airstatus.class, "uid=?",
                            new String[]{String.valueOf(statusObj.uid)}, null, null);
                    if (storedRows != null && storedRows.size() > 0) {
                        SqlHelper.updateDb(list);
                    } else {
                        SqlHelper.insertToDb(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return 1;
        }

        /**
         * The busy check drops taps while an earlier key is still in progress. With the setting
         * on, multiRemote predicts the next state for display and the repeat thread sends the key.
         * With the setting off, sendIrCode steps airStatus, and the result is copied into status,
         * shown and saved.
         */
        class AcClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                if (busy)
                    return;
                busy = true;
                if (ContextWrap.getSettings().audioswitch) {
                    FeedbackHelper.playFeedback();
                    String key = ButtonKeys.getKeyCode(v);

                    if (GlobalVar.useUmeng) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("key", ButtonKeys.getKeyName(v));
                        MobclickAgent.onEvent(getActivity(), "useac", map);
                    }
                    // The key is read in base 16 here, while sendIrCode reads the same string in
                    // base 10. Key "100" is 0x100 (256) here but 100 (0x64) there.
                    short parsedCode = (short) Integer.parseInt(key.equals("") ? "-1" : key, 16);
                    if (parsedCode != -1) {
                        keyCode = parsedCode;
                        if (!keyRepeatRunning) {
                            keyRepeatRunning = true;
                            // The predicted state is shown and saved before the thread starts
                            // sending the key.
                            syncStatus(1, keyCode);
                            new Thread(keyRepeatTask).start();
                        }
                    } else {
                        // No key to send, so no repeat thread will clear busy.
                        busy = false;
                    }
                } else {
                    String key = ButtonKeys.getKeyCode(v);

                    resetKeyState();
                    DialogHelper.getActivityName(getActivity());
                    // Runs on the UI thread, and the state it changes is read back right below.
                    sendIrCode(key, getActivity());
                    // Copies the stepped static airStatus into status so the display and the
                    // stored row show the last key sent.
                    status.uid = remoteId;
                    status.onoff = airStatus.powerStatus;
                    status.temperature = airStatus.airTemperature;
                    status.mode = airStatus.airMode;
                    status.swing = airStatus.airSwing;
                    status.speed = airStatus.windySpeed;
                    status.direction = airStatus.swingPosition;
                    showStatus(status);
                    if (remoteId > 0)
                        saveStatus(status);
                    busy = false;
                }
            }

        }

        public View.OnClickListener clickListener = new AcClickListener();

        /**
         * Uses the stored row when one exists and otherwise pulls the current state from
         * multiRemote. On the first load with a real remoteId, it pushes the shown state into
         * multiRemote and reads it back, which shows it again and saves it.
         */
        public void reloadStatus() {
            List<Base> storedRows = null;
            if (remoteId > 0) {
                storedRows = SqlHelper.readFromDb(Airstatus.class, "uid=?",
                        new String[]{String.valueOf(remoteId)}, null, null);
            }
            // 优先加载存储的值,如果没有才从解码中取
            if (storedRows != null && storedRows.size() > 0) {
                // Takes the first matching row, so with duplicate uid rows only the first one
                // counts.
                status = (Airstatus) storedRows.get(0);
            } else {
                syncStatus(1, (short) -1);
            }
            showStatus(status);
            // 第一次加载的时候把存储的状态同步到红外端
            if (firstLoad && remoteId > 0) {
                // Pushing the stored state first makes multiRemote start from the state the user
                // last saw instead of its own default.
                syncStatus(2, (short) -1);
                firstLoad = false;
                syncStatus(1, (short) -1);
            }
        }

    }

    class ArrowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Any view other than the down arrow counts as up. Moving the pager calls
            // onPageSelected, which updates the arrows.
            if (v == downButton) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        }

    }

}
