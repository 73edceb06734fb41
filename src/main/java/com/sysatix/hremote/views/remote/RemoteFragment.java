/*
 * Base fragment for remote panels. It offers subclasses a check for an infrared emitter, a toggle
 * for the menu button background, and a confirmation dialog whose detail link opens
 * DetailExplainActivity. The menuButton field is public and must be assigned before setMenuPrompt
 * is called.
 */
package com.sysatix.hremote.views.remote;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.ConsumerIrManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.sysatix.R;
import com.sysatix.hremote.dialog.MessageDialog;
import com.sysatix.hremote.views.DetailExplainActivity;

public class RemoteFragment extends Fragment {

    public ImageView menuButton;

    private MessageDialog dialog;

    // Vivo devices are treated as having no usable IR emitter.
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected boolean hasIrEmitter() {
        if ("vivo".equalsIgnoreCase(Build.BRAND)) {
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ConsumerIrManager irManager = (ConsumerIrManager) getActivity().getSystemService(
                        Context.CONSUMER_IR_SERVICE);
                if (irManager != null && irManager.hasIrEmitter()) {
                    return true;
                }
            }
        } catch (Throwable t) {
        }
        return false;
    }

    public void setMenuPrompt(boolean prompt) {
        // true selects the prompt drawable and false the plain one; a null menuButton throws here.
        if (prompt) {
            menuButton.setBackgroundResource(R.drawable.btn_menu_prompt);
        } else {
            menuButton.setBackgroundResource(R.drawable.btn_menu);
        }
    }

    protected void showDialog() {
        // Each call builds a fresh dialog and replaces the field, and the listeners dismiss
        // through the field, so they act on the most recent dialog.
        dialog = new MessageDialog(getActivity());
        // The yes and no buttons only close the dialog; the detail link also opens
        // DetailExplainActivity.
        dialog.setYesButton("确定", new MessageDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                dialog.dismiss();
            }

            @Override
            public void onShowDetail() {
                dialog.dismiss();
                // The dialog is dismissed first, and startActivity needs the fragment to still be
                // attached.
                startActivity(new Intent(getActivity(), DetailExplainActivity.class));
            }
        });
        dialog.setNoButton("取消", new MessageDialog.NegativeListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
