package com.sysatix.hremote.views.verticalviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager whose pages change with vertical swipes: touches reach it with the axes swapped,
 * and each page is drawn moved from its place in the row to its place in a column.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Swaps x and y, scaled to the other side; a second call undoes the first. */
    private MotionEvent swapAxes(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // On a 1080x1920 view a touch at (540, 480) becomes (270, 960); a second swap gives back
        // (540, 480).
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapAxes(ev));
        // Restores the coordinates, because after this call the same event goes on to the child
        // views when it is not intercepted.
        swapAxes(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapAxes(ev));
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            // The page's distance from the current scroll, in page widths: 0 for the page shown, 1
            // for the next.
            float place = (float) (page.getLeft() - getScrollX()) / getWidth();
            // Cancels the sideways offset and moves the page down by the same number of heights
            // instead, so the next page sits below.
            page.setTranslationX(-place * getWidth());
            page.setTranslationY(place * getHeight());
        }
    }
}
