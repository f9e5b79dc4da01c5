package com.dordadex.http.update;

import android.text.TextUtils;
import android.util.Log;

import com.dordadex.user.UserUtils;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Converts the answer with JsonConvert: into the given class, or else into the type argument of the
 * anonymous subclass (new JsonCallback<LzyResponse<Foo>>() {...}). An Authorization header of the
 * answer is saved before onSuccess runs. Failures reach onError(String, int).
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {
    private static final String TAG = "JsonCallback";
    private static final String NETWORK_ERROR = "网络异常，请检查网络";
    private static final String REQUEST_FAILED = "请求失败";

    private Class<T> clazz;
    private Type type;

    public JsonCallback() {
    }

    public JsonCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        String authorization = response.header("Authorization");
        if (!TextUtils.isEmpty(authorization)) {
            UserUtils.saveAuth(authorization);
        }
        if (clazz != null) {
            return new JsonConvert<T>(clazz).convertResponse(response);
        }
        if (type == null) {
            type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }
        return new JsonConvert<T>(type).convertResponse(response);
    }

    @Override
    public void onError(Response<T> response) {
        Throwable error = response.getException();
        // The interceptor's exception may come wrapped, so the cause chain is searched.
        for (Throwable e = error; e != null; e = e.getCause()) {
            if (e instanceof IllegalResponseException) {
                onError(messageOf(e), ((IllegalResponseException) e).getCode());
                return;
            }
            if (e == error && e instanceof IllegalStateException) {
                // JsonConvert throws it with the server message for a non-zero code.
                onError(messageOf(e), -1);
                return;
            }
        }
        Log.w(TAG, "request failed", error);
        onError(NETWORK_ERROR, -1);
    }

    /**
     * Called with the server's message and code, or a network message and -1.
     */
    public void onError(String message, int code) {
        Log.d(TAG, "onError: " + code + " " + message);
    }

    private static String messageOf(Throwable e) {
        return TextUtils.isEmpty(e.getMessage()) ? REQUEST_FAILED : e.getMessage();
    }
}
