// Stand-in for the OkGo library (com.lzy.okgo): a small working replacement on OkHttp.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;

/**
 * One request being built. {@link #execute} calls {@code onStart} on the main looper, then runs
 * the call on OkHttp's dispatcher; the callback's {@code convertResponse} runs there for any HTTP
 * status (non-2xx included), then {@code onSuccess} or {@code onError} (IOException, or whatever
 * convertResponse threw) and {@code onFinish} are posted to the main looper. A call failing with
 * an IOException is retried up to {@link #retryCount} times. A cancelled call delivers nothing more.
 * Where the system property {@code sdk.backend} is set (read per request), the URL's scheme, host
 * and port are replaced by that base URL; the original path (even "//x") and query are kept.
 */
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected final HttpParams params = new HttpParams();
    protected final HttpHeaders headers = new HttpHeaders();
    protected Object tag;
    protected int retryCount;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, int value) {
        params.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams httpParams) {
        params.put(httpParams);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R retryCount(int retryCount) {
        this.retryCount = Math.max(0, retryCount);
        return (R) this;
    }

    /** Adds the method and body (or query) to a builder that already has headers and tag. */
    protected abstract okhttp3.Request generateRequest(HttpUrl url, okhttp3.Request.Builder builder);

    /** The URL the request is really sent to, after the sdk.backend setting. */
    static HttpUrl resolveUrl(String url) {
        HttpUrl target = HttpUrl.parse(url);
        if (target == null) {
            throw new IllegalArgumentException("Invalid URL: " + url);
        }
        String backend = System.getProperty("sdk.backend");
        if (backend == null || backend.trim().isEmpty()) {
            return target;
        }
        String base = backend.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String query = target.encodedQuery();
        HttpUrl moved = HttpUrl.parse(base + target.encodedPath() + (query == null ? "" : "?" + query));
        if (moved == null) {
            throw new IllegalArgumentException("Invalid sdk.backend: " + backend);
        }
        return moved;
    }

    private okhttp3.Request buildRequest() {
        HttpHeaders all = new HttpHeaders();
        HttpHeaders common = OkGo.getInstance().getCommonHeaders();
        synchronized (common) {
            all.put(common);
        }
        all.put(headers);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().tag(tag);
        for (Map.Entry<String, String> header : all) {
            builder.header(header.getKey(), header.getValue());
        }
        return generateRequest(resolveUrl(url), builder);
    }

    /** Runs the call on the calling thread (common headers and sdk.backend apply as usual). */
    public okhttp3.Response execute() throws IOException {
        return OkGo.getInstance().getOkHttpClient().newCall(buildRequest()).execute();
    }

    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Runnable start = new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
                Delivery delivery = new Delivery(callback, main);
                try {
                    OkGo.getInstance().getOkHttpClient().newCall(buildRequest()).enqueue(delivery);
                } catch (RuntimeException e) {
                    // A bad URL or header value: reported like a failed call.
                    delivery.deliver(null, Response.<T>error(e, null));
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            main.post(start);
        }
    }

    private final class Delivery extends OkGo.Pending implements okhttp3.Callback {

        private final Callback<T> callback;
        private final Handler main;
        private int retriesLeft = retryCount;

        Delivery(Callback<T> callback, Handler main) {
            super(tag);
            this.callback = callback;
            this.main = main;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            if (call.isCanceled() || cancelled) {
                done();
                return;
            }
            if (retriesLeft > 0) {
                retriesLeft--;
                call.clone().enqueue(this);
                return;
            }
            deliver(call, Response.<T>error(e, null));
        }

        @Override
        public void onResponse(Call call, okhttp3.Response raw) {
            Response<T> result;
            try {
                result = Response.success(callback.convertResponse(raw), raw);
            } catch (Throwable t) {
                result = Response.error(t, raw);
            } finally {
                raw.close();
            }
            deliver(call, result);
        }

        void deliver(final Call call, final Response<T> result) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    done();
                    if (cancelled || call != null && call.isCanceled()) {
                        return;
                    }
                    if (result.isSuccessful()) {
                        callback.onSuccess(result);
                    } else {
                        callback.onError(result);
                    }
                    callback.onFinish();
                }
            });
        }
    }
}
