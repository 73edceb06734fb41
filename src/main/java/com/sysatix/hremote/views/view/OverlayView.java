/*
 * Shows a guide text centered on a dark, mostly opaque layer sized by the caller. The layer takes
 * every touch and removes itself from its parent when a finger lifts.
 */
package com.sysatix.hremote.views.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A first-use guide laid over a screen; a tap removes it.
 */
public class OverlayView extends TextView {

    // by type: 1 the remote panel, 2 the gesture pad
    private static final String[] GUIDES = {
            "",
            "左右滑动切换遥控器\n上下滑动翻页\n\n轻触关闭",
            "上下滑动换台\n左右滑动调音量\n按住不放连续发送\n\n轻触关闭"
    };

    public OverlayView(Context context) {
        super(context);
    }

    /**
     * type indexes GUIDES, so only 0, 1 and 2 are valid; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setup(int width, int height, int type) {
        setWidth(width);
        setHeight(height);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xCC000000);
        setTextColor(Color.WHITE);
        setTextSize(22);
        setText(GUIDES[type]);
    }

    /**
     * Returns true for every event, so no touch reaches the views beneath; only ACTION_UP removes
     * the overlay.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ((ViewGroup) getParent()).removeView(this);
        }
        return true;
    }
}
