/*
 * Base for the remote-control screens. It exposes public pager, adapter and indicator fields for
 * subclasses to fill in. It can show a prompt asking the user to rate the app or send feedback,
 * and it forwards pause and resume events to the analytics agent when GlobalVar.useUmeng is set.
 */
package com.sysatix.hremote.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.PageIndicator;
import com.selrerel.utils.AppRateUtil;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.views.remote.PannelPagerAdapter;

public abstract class RemoteSampleActivity extends FragmentActivity {

    public ViewPager viewPager;
    public PannelPagerAdapter pagerAdapter;
    public PageIndicator indicator;

    private AlertDialog feedbackDialog;
    
    protected void showFeedbackDialog() {
        final Intent intent = getIntent();
        // Nothing here calls this method, so subclasses decide when to call it. The prompt appears
        // only if the launching intent sets the key_save_need_show_dialog extra to true, because a
        // missing extra defaults to false.
        if (intent != null && intent.getBooleanExtra("key_save_need_show_dialog", false)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage("我们十分在意您的反馈，我们会最大程度去满足您的需求，请给我们一点点鼓励");
            // Inside the anonymous listeners `this` is the listener, so the activity is captured
            // here for rating and for starting FeedBackActivity.
            final Context activity = this;
            // The button roles are positional only: the negative slot rates the app, the neutral
            // slot opens feedback, and the positive slot simply dismisses.
            dialogBuilder.setNegativeButton("赏个好评", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AppRateUtil.rateApp(activity);
                }
            });
            dialogBuilder.setNeutralButton("我要吐槽", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    activity.startActivity(new Intent(activity, FeedBackActivity.class));
                }
            });
            dialogBuilder.setPositiveButton("以后再说", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Each qualifying call builds a new dialog and overwrites this reference.
            feedbackDialog = dialogBuilder.create();
            feedbackDialog.show();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume check the same flag, so the analytics calls stay paired as long as the
        // flag does not change while the screen is visible.
        if (GlobalVar.useUmeng) {
            MobclickAgent.onPause(this);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (GlobalVar.useUmeng) {
            MobclickAgent.onResume(this); 
        }
    }
}
