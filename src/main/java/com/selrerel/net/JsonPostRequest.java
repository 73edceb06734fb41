/*
 * A Volley POST request that sends the given map as form parameters and hands the response body,
 * parsed as a JSON object, to a success listener. Volley calls parseNetworkResponse on a worker
 * thread; a successful result then reaches deliverResponse, which casts it back to JSONObject and
 * forwards it through deliverJsonResponse. Decoding or JSON parsing failures become ParseError
 * results, which go to the error listener given to the constructor.
 */
package com.selrerel.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPostRequest extends Request {
    private Response.Listener<JSONObject> successListener;
    private Map<String, String> params;

    public JsonPostRequest(String url,
                           Response.Listener<JSONObject> successListener,
                           Response.ErrorListener errorListener,
                           Map<String, String> params) {

        // The base class keeps the error listener, so only the success listener is stored here.
        super(Method.POST, url, errorListener);
        this.successListener = successListener;
        this.params = params;
    }

    protected void deliverJsonResponse(JSONObject data) {
        this.successListener.onResponse(data);
    }

    @Override
    protected void deliverResponse(Object json) {
        // The cast holds because parseNetworkResponse only builds successes from a JSONObject.
        this.deliverJsonResponse((JSONObject) json);
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley encodes this map into the POST body.
        return this.params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;
        try {
            // Decoded with the Content-Type charset, or as UTF-8 (JSON's own encoding) when none is
            // given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));

            // Parsed cache headers let Volley's cache reuse this result.
            result = Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }

        return result;
    }
}
