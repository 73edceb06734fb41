package com.sysatix.hremote.views.view;

import android.app.Dialog;
import android.content.Context;

import com.sysatix.R;

/**
 * The small TV dialogs of a set-top box panel. type 2: the list of TV remotes to bind; type 3:
 * the bound TV's keys.
 */
public class RemoteDialog extends Dialog {

    public RemoteDialog(Context context, int type) {
        super(context, R.style.MyDialog);
        // Every type other than 2 gets the key panel layout, not only type 3.
        setContentView(type == 2 ? R.layout.dialog_tv_list : R.layout.dialog_tv_panel);
    }
}
