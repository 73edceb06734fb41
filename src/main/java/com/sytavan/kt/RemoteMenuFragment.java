/*
 * Shows the side menu layout, with a count badge and an about entry. onCreateView inflates the
 * layout, hides the badge, and puts a newversion marker on the right side of the about button when
 * GlobalVar.HAVE_NEW_VERSION is set. onActivityCreated makes the same choice again, so the marker
 * follows the flag's value at that later point. setBadgeCount shows or hides the count.
 */
package com.sytavan.kt;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.GlobalVar;
import com.yaokongqikfx.ll.R;

public class RemoteMenuFragment extends Fragment {

    private ViewGroup rootView;
    private Button menuBadge;
    private RadioButton aboutMenuButton;

    /**
     * Works only after onCreateView, which assigns menuBadge. A count of 3 shows "3"; a count of 0
     * or less hides the badge.
     */
    public void setBadgeCount(int count) {
        if (count > 0) {
            menuBadge.setVisibility(View.VISIBLE);
            menuBadge.setText(String.valueOf(count));
        } else {
            menuBadge.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (GlobalVar.HAVE_NEW_VERSION) {
            // The arguments are the left, top, right and bottom drawables, where 0 means none on
            // that side.
            aboutMenuButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_about, 0,
                    R.drawable.newversion, 0);
        } else {
            aboutMenuButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_about, 0, 0, 0);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored screenPORTRAIT of 0 requests reverse portrait, the same rule the other
        // fragments apply.
        if (ContextWrap.getSettings().screenPORTRAIT == 0) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_remote_menu, container, false);

        aboutMenuButton = (RadioButton) rootView.findViewById(R.id.about_menu);
        menuBadge = (Button) rootView.findViewById(R.id.btn_menu_num);
        menuBadge.setVisibility(View.INVISIBLE);

        if (GlobalVar.HAVE_NEW_VERSION) {
            aboutMenuButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_about, 0,
                    R.drawable.newversion, 0);
        } else {
            aboutMenuButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_about, 0, 0, 0);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
