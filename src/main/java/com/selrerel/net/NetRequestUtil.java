/*
 * Sends HTTP requests through one shared Volley queue and reports each string response or error
 * message to a NetRequestCallback. getInstance builds the queue once, from the first Context
 * passed in, and later Contexts are ignored. postRequest appends the params to the URL as a query
 * string, logs the final URL and enqueues a MyStringRequest with a 60-second timeout and one
 * retry.
 */
package com.selrerel.net;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.selrerel.utils.LogUtil;

import java.util.Map;

public class NetRequestUtil {

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile NetRequestUtil ourInstance;

    /**
     * Static, but set only by the constructor, so it stays null until getInstance has run once.
     */
    private static RequestQueue requestQueue = null;

    /** 设定HTTP请求的超时时间（Volley 连接和读取用同一个） */
    private static final int HTTP_CONNECTION_TIMEOUT = 60000;

    private NetRequestUtil(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * 静态工厂方法
     */
    public static NetRequestUtil getInstance(Context context) {
        if (ourInstance == null) {
            synchronized (NetRequestUtil.class) {
                if (ourInstance == null) {
                    // Only this first caller's Context is used to create the queue.
                    ourInstance = new NetRequestUtil(context);
                }

            }
        }
        return ourInstance;
    }

    public void postRequest(String url, Map<String, String> paramsList, final NetRequestCallback listener) {
        //添加请求地址
        StringBuffer query = new StringBuffer();

        if (paramsList != null && paramsList.size() >= 0) {

            for (Map.Entry<String, String> entry : paramsList.entrySet()) {
                // Only values are encoded; keys are appended as given.
                query.append(entry.getKey()).append("=").append(Uri.encode(entry.getValue()) + "&");

            }

            // Values are URL-encoded as UTF-8, so spaces, '&', '=' and non-ASCII text arrive as
            // given. Drops the trailing '&', so {a=1, b=2} appends "a=1&b=2" in map iteration order. url
            // must already end with '?', as UrlBuilder produces.
            if (query.length() > 0) {
                query.deleteCharAt(query.length() - 1);
                url += query.toString();
            }
        }

        LogUtil.logDebug("url", url);
        MyStringRequest stringRequest = new MyStringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers callbacks on the main thread by default, so listener
                        // code runs there.
                        listener.onSuccess(response);
                        LogUtil.logDebug("data", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFailure(error.getMessage());
                LogUtil.logDebug("data", error.getMessage());
            }
        });
        // Timeout 60000 ms, one retry, multiplier 1.0: Volley grows the timeout by timeout times
        // multiplier before retrying, so the first try waits up to 60 s and the retry up to 120 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                HTTP_CONNECTION_TIMEOUT,
                1,
                1.0F));
        requestQueue.add(stringRequest);
    }

}
