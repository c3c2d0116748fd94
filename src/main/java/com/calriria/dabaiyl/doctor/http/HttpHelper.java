/*
 * Sends JSON requests through one shared Volley queue to Api.baseUrl plus a path, sending the
 * stored session cookie as a header on each. The Map overloads turn their entries into a
 * JSONObject and go down the same path as the JSON overloads. Replies whose optFlag is false are
 * shown to the user as a toast and passed to onFail, and network errors give a fixed message.
 * login is separate: it sends a form POST as a StringRequest and saves the session part of
 * Set-Cookie into shared preferences, which getHeaders reads back. So other requests carry a
 * session only after a login has stored one.
 */
package com.calriria.dabaiyl.doctor.http;

import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.config.Constants;
import com.calriria.dabaiyl.doctor.utils.SharedPreferencesTools;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http工具类
 */
public class HttpHelper {

    private static HttpHelper instance;

    /**
     * Every request from this instance, including login, goes through this one queue.
     */
    private RequestQueue queue;

    private static final String TAG = "HttpHelper";

    public HttpHelper() {
        queue = Volley.newRequestQueue(DoctorApplication.getContext());
    }

    public static HttpHelper get() {
        if (instance == null) {
            instance = new HttpHelper();
        }
        return instance;
    }

    /**
     * get方法
     *
     * @param url
     * @param map
     * @param listener
     */
    public void httpGet(String url, Map<String, String> map, final Listener listener) {
        request(Request.Method.GET, url, map, listener);
    }

    /**
     * post方法
     *
     * @param url
     * @param map
     * @param listener
     */
    public void httpPost(String url, Map<String, String> map, final Listener listener) {
        request(Request.Method.POST, url, map, listener);
    }

    /**
     * get方法
     *
     * @param url
     * @param json
     * @param listener
     */
    public void httpGet(String url, JSONObject json, final Listener listener) {
        request(Request.Method.GET, url, json, listener);
    }

    /**
     * post方法
     *
     * @param url
     * @param json
     * @param listener
     */
    public void httpPost(String url, JSONObject json, final Listener listener) {
        request(Request.Method.POST, url, json, listener);
    }

    /**
     * 请求
     *
     * @param url
     * @param map
     * @param listener
     */
    private void request(int postOrGet, String url, Map<String, String> map, final Listener listener) {

        // Map entries become fields of a JSON body (query parameters for GET).
        JSONObject json = new JSONObject(map);
        request(postOrGet, url, json, listener);

    }

    /**
     * 带着json去请求
     *
     * @param postOrGet
     * @param url
     * @param json
     * @param listener
     */
    private void request(int postOrGet, String url, JSONObject json, final Listener listener) {

        // The full address is Api.baseUrl plus url; Volley sends no body with GET, so a GET carries
        // the fields as query parameters. The listener is called only when the server's optFlag is
        // true; otherwise onFail gets the server message.
        String address = Api.baseUrl + url;
        if (postOrGet == Request.Method.GET) {
            Uri.Builder builder = Uri.parse(address).buildUpon();
            // Each field is added in the JSONObject's key order, so fields page=1 and row=10 on
            // path "list" become baseUrl + "list?page=1&row=10".
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                builder.appendQueryParameter(key, json.optString(key));
            }
            address = builder.build().toString();
        }
        JsonObjectRequest request = new JsonObjectRequest(postOrGet, address, json, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    try {
                        // getBoolean throws when optFlag is missing; the catch below only logs, so
                        // neither callback runs. A JSONException thrown from onSuccess is
                        // swallowed the same way.
                        boolean optFlag = response.getBoolean("optFlag");
                        if (optFlag) {
                            listener.onSuccess(response);
                        } else {
                            // A failure reply with no message field also ends in the catch, and
                            // onFail is not called.
                            String message = response.getString("message");
                            if (message != null && !message.equals("")) {
                                ToastUtils.shortToast(message);
                            }
                            listener.onFail(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any Volley error, such as a timeout or no connection, the toast and onFail
                // both carry the same fixed text.
                ToastUtils.shortToast("网络异常，请检查网络！");
                Log.i(TAG, error.toString());
                if (listener != null) {
                    listener.onFail("网络异常，请检查网络！");
                }
            }
        }) {
            // 带上本地的session
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The header is named by Constants.COOKIE and carries whatever login last stored.
                String cookie = SharedPreferencesTools.getSPMessage(Constants.COOKIE);
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(Constants.COOKIE, cookie);

                return headers;
            }
        };
        // A POST waits 20000 ms and is never retried; a GET retries once, and with a multiplier of
        // 1 the second attempt waits 20000 + 20000 × 1 = 40000 ms.
        if (postOrGet == Request.Method.POST) {
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 0f));
        } else if (postOrGet == Request.Method.GET) {
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        }
        // The relative url is the tag, so queued requests for one path can be cancelled together
        // with queue.cancelAll(url).
        request.setTag(url);
        queue.add(request);
    }

    /**
     * 登录
     *
     * @param url
     * @param map
     * @param listener
     * @param errorListener
     */
    public void login(String url, final Map<String, String> map, com.android.volley.Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener) {
        // 登录的request
        StringRequest request = new StringRequest(Request.Method.POST, Api.baseUrl + url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The map is sent as form fields.
                return map;
            }

            // 取出返回的session
            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
                // Only the part before the first ';' is kept, so "SID=abc; Path=/" is stored as
                // "SID=abc".
                String cookie = response.headers.get("Set-Cookie");
                if (cookie != null) {
                    cookie = cookie.split(";")[0];
                    SharedPreferencesTools.setSPMessage(Constants.COOKIE, cookie);
                }
                // The body is still parsed as a string by StringRequest.
                return super.parseNetworkResponse(response);
            }
        };
        // Login has the same 20000 ms timeout as other POSTs and is not retried.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 0f));
        request.setTag(url);
        queue.add(request);
    }

    /**
     * 监听
     */
    public interface Listener {

        /**
         * 成功
         *
         * @param json
         */
        void onSuccess(JSONObject json) throws JSONException;

        /**
         * 失败
         *
         * @param str
         */
        void onFail(String str);

    }

}
