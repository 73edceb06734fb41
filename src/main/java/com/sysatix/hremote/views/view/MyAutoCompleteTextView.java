/*
 * Lets the dropdown open on a tap with any text, including none, so the user can pick from the
 * whole list.
 */
package com.sysatix.hremote.views.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * Lists all its entries when tapped, before anything is typed.
 */
public class MyAutoCompleteTextView extends AutoCompleteTextView {

    public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning true lets filtering run at every text length, so an empty field matches all
     * entries.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        // The dropdown opens when the finger lifts; a null adapter skips it, since there is
        // nothing to list.
        if (event.getAction() == MotionEvent.ACTION_UP && getAdapter() != null) {
            showDropDown();
        }
        return handled;
    }
}
