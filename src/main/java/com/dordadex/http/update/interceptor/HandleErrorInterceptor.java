/*
 * Turns a JSON body that reports a business failure into an IllegalResponseException carrying the
 * server's message and code; every other body returns the response untouched.
 */
package com.dordadex.http.update.interceptor;

import android.util.Log;

import com.dordadex.http.constant.HttpConstants;
import com.dordadex.http.update.IllegalResponseException;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleErrorInterceptor extends ResponseBodyInterceptor {
    public static final String TAG = "HandleErrorInterceptor";

    @Override
    Response intercept(Response response, String url, String body) throws IOException {
        //在这里解析拦截，通过try 来捕获
        JSONObject dataResponse = null;
        try {
            // A body that is not a JSON object, such as plain text or an array, is only logged and
            // then passed through.
            dataResponse = new JSONObject(body);
        } catch (JSONException e) {
            Log.d(TAG, "intercept: "+e.getMessage());
        }
        if (dataResponse != null) {
            // A missing or non-numeric code reads as Integer.MIN_VALUE + 1. Both conditions must
            // hold to throw, so a failing code with no message key still passes through.
            final int code = dataResponse.optInt("code", Integer.MIN_VALUE + 1);
            // 服务器业务正确情况下返回的状态code为0
            if (code != HttpConstants.SUCCESS_CODE && dataResponse.has("message")) {
                throw new IllegalResponseException(dataResponse.optString("message"), code);
            }
        }
        return response;
    }
}
