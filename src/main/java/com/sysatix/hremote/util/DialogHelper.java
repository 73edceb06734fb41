/*
 * Builds the app's blocking dialogs and runs infrared code lookups behind a loading dialog.
 * requestCodes first asks loadCachedCodes for a stored result. Only on a miss does it show a
 * loading dialog and pass the request to InfraredHelper on a new thread, whose reply dismisses the
 * dialog through a main-looper handler. askIfButtonResponded keeps the context weakly and, on the
 * pairing screen, asks whether the button worked; a "no" opens the thank-you dialog only if
 * setFeedbackPending(true) was called earlier. All state is static and shared by every caller.
 */
package com.sysatix.hremote.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrerel.utils.LogUtil;
import com.sysatix.R;
import com.sysatix.hremote.data.sql.model.AirCodes;
import com.sysatix.hremote.data.sql.model.BrandCodesCount;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogHelper {
    /**
     * Weak so a finished activity can still be collected; each askIfButtonResponded call replaces
     * it, and only showFeedbackDialog reads it.
     */
    private static WeakReference<Context> appContext;
    /**
     * Set from outside through setFeedbackPending; feedbackListener clears it, so one true value
     * yields at most one thank-you dialog.
     */
    private static Boolean feedbackPending = false;
    private static Boolean feedbackShowing = false;
    /**
     * Points at the dismiss handler of the latest cache miss; earlier requests keep their own
     * handler, so a newer call does not take over their dismissal.
     */
    public static Handler handler;

    /**
     * Returns the dialog unshown, so the caller shows and dismisses it. The spinner animation
     * starts on the image at once, and the view with id dialog_view becomes the content, stretched
     * to the window.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.loading_animation);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);// 设置加载信息

        Dialog loadingDialog = new Dialog(context, R.style.dialog_loading);// 创建自定义样式dialog
        // With the back key disabled, the dialog stays up until code calls dismiss, as the handler
        // in requestCodes does.
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        return loadingDialog;

    }

    /**
     * Keeps the context, without holding it alive, for the feedback dialog shown later. The
     * question is shown only when called from RemotePannelPairActivity.
     */
    public static void askIfButtonResponded(Context context) {
        appContext = new WeakReference<Context>(context);
        String activityName = getActivityName(context);
        // getActivityName reduces the context to its simple class name, so this check matches only
        // when the context is the activity itself.
        if (activityName.equals("RemotePannelPairActivity")) {
            // Asks "Did the button respond correctly?". "Yes" goes to the no-op listener and "no"
            // goes to feedbackListener; with cancel disabled, only these buttons close it.
            new AlertDialog.Builder(context).setMessage("按钮正确响应了吗？")
                    .setPositiveButton("是", noOpListener)
                    .setNegativeButton("否", feedbackListener).setCancelable(false)
                    .show();
        } else if (activityName.equals("RemotePannelMainActivity")) {
        }
    }

    private static DialogInterface.OnClickListener noOpListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    private static DialogInterface.OnClickListener feedbackListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (feedbackPending) {
                feedbackPending = false;
                showFeedbackDialog();
            }
        }
    };

    public static void invokeAction(Context context, ActivityLauncher launcher) {
        launcher.start();
    }

    /**
     * categoryId -1 asks for the brand's code count; any other value asks for the code entry at
     * that position. On a cache hit the callback runs at once on the calling thread; otherwise
     * InfraredHelper calls it later.
     */
    public static void requestCodes(final Context context,final String brand,final int categoryId,final Handler.Callback callback){
        if(!loadCachedCodes(brand,categoryId,callback)) {
            final Dialog d = createLoadingDialog(context, "正在检查码库..");
            d.show();
            // Each miss gets its own handler, which the static field also points at. InfraredHelper
            // sends it an empty message on success and on failure, and it dismisses this call's
            // dialog on the main looper.
            final Handler dismissHandler = new Handler(context.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    d.dismiss();
                }
            };
            handler = dismissHandler;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Type "7" and the category, as a decimal string, go out as the request's type
                    // and number.
                    InfraredHelper.sendCodeRequest(context, brand, "7", String.valueOf(categoryId), dismissHandler, callback);
                }
            }).start();
        }
    }

    /**
     * Returns true when a stored row exists. In that case InfraredHelper's shared fields are
     * already set and the callback, if reached, has been called. A row whose JSON fails to parse
     * still counts as a hit: the callback is skipped and no request is sent. False tells
     * requestCodes to fetch from the network.
     */
    private static boolean loadCachedCodes(String brand,int categoryId,Handler.Callback callback) {
        if(categoryId == -1) {
            BrandCodesCount codesCount = BrandCodesCount.getBrandCodesCount(brand);
            if (codesCount != null) {
                // A cached count has no entry object, so lastResult is cleared and the callback
                // gets a Message whose obj is null.
                InfraredHelper.cacheResult(null,codesCount.count);
                if (callback != null) {
                    Message msg = new Message();
                    msg.obj = null;
                    callback.handleMessage(msg);
                }
                return true;
            } else {
                LogUtil.infoIfEnabled("kongtiao", "brand codes count is null!!!");
            }
        }else {
            AirCodes airCodes = AirCodes.getAirCodes(brand, categoryId);
            if (airCodes != null) {
                try {
                    // Rebuilds the entry that sendCodeRequest saved as text; the row's nextId goes
                    // into InfraredHelper.brandCodeCount.
                    JSONObject jsonObject = new JSONObject(airCodes.jsonCode);
                    InfraredHelper.cacheResult(jsonObject, airCodes.nextId);
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    callback.handleMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.infoIfLoggable("kongtiao", Log.getStackTraceString(e));
                }
                return true;
            }else{
                LogUtil.infoIfEnabled("kongtiao","air code is null!!!");
            }
        }
        return false;
    }

    public static void setFeedbackPending(Boolean pending) {
        feedbackPending = pending;
    }

    /**
     * 获取Activity的名称
     */
    public static String getActivityName(Context context){
        String str=context.toString();
        // Relies on the default toString form "package.Class@hash":
        // "com.x.RemotePannelPairActivity@4f3c" gives "RemotePannelPairActivity". A string without
        // "@" makes indexOf return -1 and substring throw.
        str=str.substring(str.lastIndexOf(".")+1, str.indexOf("@"));
        return str;
    }

    private static void showFeedbackDialog() {
        new AlertDialog.Builder(appContext.get())
                .setMessage(
                        "感谢您的反馈，我们将尽快收集该机型，争取在下个版本支持您的设备")
                .setPositiveButton("确定", null).show();
        feedbackShowing = false;
    }
}
