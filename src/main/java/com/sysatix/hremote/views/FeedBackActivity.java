/*
 * Collects free-text feedback and posts it with the app's common parameters as a JSON POST, then
 * reports the result in an alert. The submit button calls submit(), which rejects empty text and
 * hands the content to submitFeedback, which queues the request. The response listener runs later
 * and checks isGone() before touching the UI. onDestroy sets the destroyed flag and stops the
 * shared request queue, which connects teardown to the callbacks.
 */
package com.sysatix.hremote.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.selrerel.net.JsonPostRequest;
import com.sysatix.R;
import com.sysatix.hremote.util.InfraredHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends Activity {

    private EditText contentInput;
    private TextView submitButton;
    
    /**
     * Set only in onDestroy; isDestroyed reads it only on devices below API 17.
     */
    private boolean destroyed;

    /**
     * Stays null until the first submission and is reused for every later one.
     */
    private RequestQueue requestQueue;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    /**
     * Tapping the button clears the input, so a successful or failed submit empties the box only
     * once acknowledged; closing the dialog another way keeps the text.
     */
    private void showAlert(String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("提醒");
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                contentInput.setText("");
            }
        });
        alertDialog.show();
    }

    private void submitFeedback(String content, String contact) {
        // The content and contact entries go in after the common map is built, so they replace any
        // entries of the same name it already holds.
        Map<String, String> params = InfraredHelper.commonParams(this);
        params.put("content", content);
        params.put("contact", contact);
        // One queue serves every submission of this screen; it is built on the application context,
        // so the queue itself holds no reference to this activity, and stopped in onDestroy.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this.getApplicationContext());
        }
        requestQueue.add(new JsonPostRequest("https://feedback.example:5880/feedback/wnbsq/add",
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                // The reply can arrive after the user has left this screen, and an
                                // AlertDialog cannot be shown on a finishing or destroyed
                                // activity.
                                if (!isGone()) {
                                    boolean success = false;
                                    try {
                                        // A reply counts as success only when "ret" reads as 0.
                                        // For example, {"ret":0} succeeds, {"ret":1} fails, and {}
                                        // throws JSONException, which is caught and leaves success
                                        // false, so the busy message appears.
                                        if (response != null && response.getInt("ret") == 0) {
                                            success = true;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (success) {
                                        showAlert("反馈成功");
                                    }
                                    else {
                                        showAlert("网络繁忙，请稍后再试");
                                    }
                                }
                            }

                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network errors are only logged: no alert appears and the typed
                                // text stays in the box.
                                Log.e("FeedBackActivity", error.getMessage(), error);
                            }
                        }, params));
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentInput = (EditText) findViewById(R.id.feedback_content);
        submitButton = (TextView) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    public void submit() {
        String content = contentInput.getText().toString();
        // isEmpty is true only for zero length, so text made only of spaces passes and is sent.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "建议内容不能为空哦", Toast.LENGTH_SHORT).show();
        }
        else {
            // The contact field is always sent as an empty string from this screen.
            submitFeedback(content, "");
        }
    }
    
    public boolean isGone() {
        // isFinishing turns true as soon as finish() is called, before onDestroy runs, so
        // callbacks stop touching the UI early.
        return isFinishing() || isDestroyed();
    }
    
    // Below API 17 falls back to the flag set in onDestroy.
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public boolean isDestroyed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        }
        return destroyed;
    }
    
    @Override
    protected void onDestroy() {
        // Stopping the queue halts further dispatching, and the isGone check in onResponse still
        // guards any callback that runs after this point.
        destroyed = true;
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
