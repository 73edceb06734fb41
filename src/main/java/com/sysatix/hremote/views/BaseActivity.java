package com.sysatix.hremote.views;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sysatix.R;

/**
 * A screen with a side menu (menu_frame) beside its content (content_frame). While the menu
 * shows, the content moves right by the menu's width.
 */
public class BaseActivity extends SherlockFragmentActivity {

    private final int titleRes;
    private View menuFrame;
    private View contentFrame;

    /**
     * Android builds activities with a no-argument constructor, so each subclass needs one that
     * passes its title here.
     */
    public BaseActivity(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(titleRes);
        // The frames can only be looked up after setContentView; before it findViewById returns
        // null.
        setContentView(R.layout.activity_base);
        menuFrame = findViewById(R.id.menu_frame);
        contentFrame = findViewById(R.id.content_frame);
    }

    public void showMenu() {
        menuFrame.setVisibility(View.VISIBLE);
        // menu_frame needs a fixed width in the layout: for wrap_content or match_parent this
        // width is a negative constant, not pixels.
        contentFrame.setTranslationX(menuFrame.getLayoutParams().width);
    }

    public void toggleMenu() {
        if (menuFrame.getVisibility() == View.VISIBLE) {
            menuFrame.setVisibility(View.GONE);
            // Zero puts the content back in line with the screen.
            contentFrame.setTranslationX(0);
        } else {
            showMenu();
        }
    }
}
