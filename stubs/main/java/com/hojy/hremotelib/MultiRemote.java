// Stand-in for the maker's IR code library (com.hojy.hremotelib, not to be had): a loaded remote turns each key into an NEC-style frame sent through ConsumerIrManager, and keeps an air conditioner's state.
package com.hojy.hremotelib;

import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.util.Log;

import java.io.Serializable;

public class MultiRemote implements Serializable {
    private static final int FREQ = 38000;
    private static final String MODES = "rhadw";
    private static int singleType;

    private int type; // 1电视，2空调，3机顶盒，5单反；0 未加载或已释放
    private int codeId;
    private AirRemoteStatus air = new AirRemoteStatus("off", "r", "25", "0", "0", "0");

    public void SetRemoteSingleType(int t) {
        singleType = t;
    }

    /** mode 0：id 为 rid，1：id 为 cgid */
    public void loadRemote(int type, int id, int mode) {
        this.type = type;
        codeId = id * 2 + mode;
    }

    public int getRemoteType() {
        return type;
    }

    public void release() {
        type = 0;
    }

    public void processKey(short key) {
        if (type == 0)
            return;
        if (type == 2)
            air = step(air, key);
        try {
            ConsumerIrManager irm = (ConsumerIrManager) Remote.context.getSystemService(Context.CONSUMER_IR_SERVICE);
            if (irm != null)
                irm.transmit(FREQ, frame(key));
        } catch (Throwable t) {
            Log.w("MultiRemote", "transmit: " + t);
        }
    }

    // step(.., -1) 只复制状态
    public AirRemoteStatus getAirStatus() {
        return type == 2 ? step(air, (short) -1) : null;
    }

    /** 按下 key 之后的状态，本身不变 */
    public AirRemoteStatus getAirNextStatusMulti(short key) {
        return type == 2 ? step(air, key) : null;
    }

    public void setAirStatus(AirRemoteStatus s) {
        air = step(s, (short) -1);
    }

    // 空调键：0x100 开关，0x101 模式，0x102 温度+，0x103 温度-，0x104 风速，0x105 上下扫风，0x106 左右扫风
    private static AirRemoteStatus step(AirRemoteStatus a, short key) {
        AirRemoteStatus s = new AirRemoteStatus(a.powerStatus, a.airMode, a.airTemperature, a.windySpeed,
                a.airSwing, a.swingPosition);
        if (key == 0x100) {
            s.setPower("on".equals(s.powerStatus) ? "off" : "on");
            return s;
        }
        if (!"on".equals(s.powerStatus))
            return s;
        boolean noTemp = "a".equals(s.airMode) || "d".equals(s.airMode);
        switch (key) {
            case 0x101:
                s.airMode = String.valueOf(MODES.charAt((MODES.indexOf(s.airMode) + 1) % 5));
                if (s.airMode.equals("a") || s.airMode.equals("d")) {
                    s.airTemperature = "";
                } else if (s.airTemperature.equals("")) {
                    s.airTemperature = "25";
                }
                if (s.airMode.equals("d") || (s.airMode.equals("w") && num(s.windySpeed) == 0))
                    s.windySpeed = "1";
                break;
            case 0x102:
            case 0x103:
                if (!noTemp) {
                    int t = s.airTemperature.equals("") ? 25 : num(s.airTemperature);
                    t += key == 0x102 ? 1 : -1;
                    s.airTemperature = String.valueOf(Math.max(16, Math.min(30, t)));
                }
                break;
            case 0x104:
                int sp = num(s.windySpeed);
                if (s.airMode.equals("d"))
                    sp = 1;
                else if (s.airMode.equals("w"))
                    sp = sp % 3 + 1;
                else
                    sp = (sp + 1) % 4;
                s.windySpeed = String.valueOf(sp);
                break;
            case 0x105:
                s.airSwing = String.valueOf((num(s.airSwing) + 1) % 2);
                break;
            case 0x106:
                s.swingPosition = String.valueOf((num(s.swingPosition) + 1) % 2);
                break;
        }
        return s;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // 引导码 9000/4500 微秒，每位 560 高 + 560(0)/1690(1) 低，低位先发，末尾 560 结束位
    private int[] frame(short key) {
        int[] data = {codeId, codeId >> 8, key, key >> 8};
        if (type == 2) {
            int state = ("on".equals(air.powerStatus) ? 1 : 0) | Math.max(0, MODES.indexOf(air.airMode)) << 1
                    | num(air.windySpeed) << 4 | num(air.airSwing) << 6 | num(air.swingPosition) << 7;
            data = new int[]{codeId, codeId >> 8, key, key >> 8, state, num(air.airTemperature)};
        }
        int[] p = new int[3 + data.length * 16];
        p[0] = 9000;
        p[1] = 4500;
        int i = 2;
        for (int b : data) {
            for (int bit = 0; bit < 8; bit++) {
                p[i++] = 560;
                p[i++] = ((b >> bit) & 1) != 0 ? 1690 : 560;
            }
        }
        p[i] = 560;
        return p;
    }
}
