/*
 * Shows an about screen with the installed app version and an update button whose label follows
 * the global new-version flag, plus a menu button that toggles the host activity's menu. onCreate
 * stores the activity as the context that getVersionName later reads, so the version lookup only
 * works once onCreate has run. onCreateView then builds the views, fills in the version text and
 * wires both buttons to this fragment's onClick.
 */
package com.sytavan.kt;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.data.sql.model.SystemMessage;
import com.sysatix.hremote.views.BaseActivity;
import com.sysatix.hremote.views.remote.RemoteFragment;
import com.yaokongqikfx.ll.R;

public class AboutFragment extends RemoteFragment implements View.OnClickListener {

    private String versionText = "";
    private ViewGroup rootView;
    private boolean loaded = false;
    private Context context;
    private Button updateButton = null;
    private ProgressBar progressBar;
    private boolean pendingCheck = false;

    /**
     * Asks the package manager for this package's info with no extra flags. Any exception,
     * including one from a context not yet set, is printed and yields the empty string.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            PackageManager pManager = context.getPackageManager();
            PackageInfo pInfo = pManager.getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reapplies the label already chosen in onCreateView; updateButton is assigned there, so
        // this relies on the view having been created first.
        if (GlobalVar.HAVE_NEW_VERSION) {
            updateButton.setText(R.string.version_update);
        } else {
            updateButton.setText(R.string.updata);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Menu toggling assumes the host activity is a BaseActivity; any other host fails here
        // with a ClassCastException.
        if (id == R.id.menu) {
            ((BaseActivity) getActivity()).toggleMenu();
        } else if (id == R.id.update_btn) {
            // The update button shows the same fixed toast whether or not HAVE_NEW_VERSION is set;
            // only its label reflects the flag.
            Toast.makeText(getActivity(), "当前已是最新版本", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // A screenPORTRAIT setting of 0 forces reverse portrait, while any other value leaves the
        // activity's orientation untouched.
        if (ContextWrap.getSettings().screenPORTRAIT == 0) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_remote_about, container, false);
        TextView textView = (TextView) rootView.findViewById(R.id.versino_info);
        versionText = getVersionName();
        textView.setText(versionText);
        updateButton = (Button) rootView.findViewById(R.id.update_btn);
        if (GlobalVar.HAVE_NEW_VERSION) {
            updateButton.setText(R.string.version_update);
        } else {
            updateButton.setText(R.string.updata);
        }


        menuButton = (ImageView) rootView.findViewById(R.id.menu);
        // menuButton, inherited from RemoteFragment, is assigned just before this; a positive
        // unread message count turns the menu prompt on, while zero leaves it as it was.
        if (SystemMessage.getNotReadMessage() > 0) {
            setMenuPrompt(true);
        }

        rootView.findViewById(R.id.menu).setOnClickListener(this);
        updateButton.setOnClickListener(this);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
