/*
 * Wraps Volley in one shared instance: every public request method funnels into add, which builds
 * a StringRequest and queues it on MyApplication's queue. GET parameters go into the query string,
 * POST parameters into the form body, and alimmPost also sends a Cookie header. requestByLogin
 * first checks the stored expiry and adds access_token. Error answers are parsed for a code, so
 * that a refused token reaches login listeners as expireRefreshToKen.
 */
package com.ixlarel.mall.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.ixlarel.mall.MyApplication;
import com.ixlarel.mall.util.SharedPreferencesUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request of the app goes through here. A body reaches requestSuccess, the server's refusal
 * (a JSON body with code and message) reaches error, and no answer reaches requestError.
 */
public class HttpRequest {

    /**
     * Volley's method codes; add compares against GET to decide where the parameters go.
     */
    public static final int GET = Request.Method.GET;
    public static final int POST = Request.Method.POST;
    /** The code the server gives for an access_token it no longer takes. */
    private static final String CODE_TOKEN_REFUSED = "401";

    private static HttpRequest instance = new HttpRequest();

    public static HttpRequest getInstance() {
        return instance;
    }

    public void getStringRequest(String url, Map<String, String> params, Object tag, RequstStringListener listener) {
        add(GET, url, params, null, tag, listener);
    }

    public void postStringRequest(Context context, String url, Map<String, String> params, Object tag, RequstStringListener listener) {
        add(POST, url, params, null, tag, listener);
    }

    /**
     * Sends the request with the stored access_token. A login past its expires_in, or a token the
     * server refuses, goes to expireRefreshToKen instead.
     */
    public void requestByLogin(boolean flag, int method, Context context, String url, Map<String, String> params, Object tag, RequstStringByLoginListener listener) {
        // time_stamp is in milliseconds and expires_in in seconds. With time_stamp 1,000,000 and
        // expires_in 7200, the login counts until 1,000,000 + 7,200,000 = 8,200,000 ms. With
        // nothing stored both are 0, so any current time is past expiry. A stored value that isn't
        // a number throws NumberFormatException.
        long timeStamp = Long.parseLong(SharedPreferencesUtil.getIntanst().get(context, "time_stamp", "0").toString());
        long expiresIn = Long.parseLong(SharedPreferencesUtil.getIntanst().get(context, "expires_in", "0").toString());
        if (System.currentTimeMillis() > timeStamp + expiresIn * 1000) {
            listener.expireRefreshToKen();
            return;
        }
        // A copy, so access_token never lands in the caller's map.
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            map.putAll(params);
        }
        map.put("access_token", SharedPreferencesUtil.getIntanst().get(context, "access_token", "").toString());
        add(method, url, map, null, tag, listener);
    }

    /**
     * The listener is a login listener, so a 401 from this call also ends in expireRefreshToKen.
     */
    public void alimmPost(String url, Map<String, String> params, String cookies, Object tag, RequstStringByLoginListener listener) {
        add(POST, url, params, cookies, tag, listener);
    }

    public boolean isLogin(Context context) {
        // Only checks that a token is stored, not whether it has expired.
        return !TextUtils.isEmpty(SharedPreferencesUtil.getIntanst().get(context, "access_token", "").toString());
    }

    /**
     * Blocks until the picture is read, so it is called off the main thread. Null when it can't be
     * had.
     */
    public Bitmap getNetWorkBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            // decodeStream gives null for data it can't decode, and any exception on the way also
            // gives null.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            connection.disconnect();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void add(int method, String url, final Map<String, String> params, final String cookies, Object tag, final RequstStringListener listener) {
        // For GET the parameters become query parameters, encoded by Uri.Builder. Volley sends no
        // body for GET, so getParams below matters only for POST.
        if (method == GET && params != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            url = builder.build().toString();
        }
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.requestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                // No response means no answer reached the app, as with a timeout or no connection.
                if (response == null) {
                    listener.requestError("网络连接失败，请稍后再试");
                    return;
                }
                String body = new String(response.data, StandardCharsets.UTF_8);
                String code = String.valueOf(response.statusCode);
                String message = body;
                // The JSON code and message win over the HTTP status and the raw body. A 500 whose
                // body isn't JSON gives code 500 with the body as message; a body {"code":401,...}
                // gives code 401 whatever the status.
                try {
                    JSONObject json = new JSONObject(body);
                    code = json.optString("code", code);
                    message = json.optString("message", body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A refused token goes to expireRefreshToKen only for login listeners; plain
                // listeners get it through error with code 401.
                if (CODE_TOKEN_REFUSED.equals(code) && listener instanceof RequstStringByLoginListener) {
                    ((RequstStringByLoginListener) listener).expireRefreshToKen();
                } else {
                    listener.error(message, code);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                if (cookies != null) {
                    headers.put("Cookie", cookies);
                }
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The body is always decoded as UTF-8, whatever charset the response headers name.
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // Not cached, so each call reaches the server; the tag lets callers cancel by tag on the
        // queue.
        request.setShouldCache(false);
        request.setTag(tag);
        MyApplication.getInstance().getRequestQueue().add(request);
    }
}
