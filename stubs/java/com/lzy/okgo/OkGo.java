// Stand-in for the OkGo library (com.lzy.okgo): a small working replacement on OkHttp.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Entry point: holds the shared OkHttpClient and the common headers every request carries.
 * Requests start with {@link #get} / {@link #post}. When the system property {@code sdk.backend}
 * names a base URL (e.g. http://127.0.0.1:8080), every request is sent there instead of its own
 * host, keeping its path and query (see Request).
 */
public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private OkHttpClient okHttpClient;
    private final HttpHeaders commonHeaders = new HttpHeaders();
    private final Set<Pending> pending = Collections.synchronizedSet(new HashSet<Pending>());

    /** A delivery still to come, live from creation until done(); cancelTag / cancelAll mark it. */
    public abstract static class Pending {
        private final Object tag;
        protected volatile boolean cancelled;

        protected Pending(Object tag) {
            this.tag = tag;
            INSTANCE.pending.add(this);
        }

        protected void done() {
            INSTANCE.pending.remove(this);
        }
    }

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkGo init(Application application) {
        return this;
    }

    public synchronized OkGo setOkHttpClient(OkHttpClient client) {
        this.okHttpClient = client;
        return this;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    /** Merged into every later request; a request's own header of the same name wins. */
    public OkGo addCommonHeaders(HttpHeaders headers) {
        synchronized (commonHeaders) {
            commonHeaders.put(headers);
        }
        return this;
    }

    /** The live common headers (e.g. to remove one). */
    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    /** Marks the pending deliveries whose tag equals {@code tag} (all when null) cancelled. */
    private void mark(Object tag) {
        synchronized (pending) {
            for (Pending p : pending) {
                if (tag == null || tag.equals(p.tag)) {
                    p.cancelled = true;
                }
            }
        }
    }

    /** Cancels the queued and running calls whose tag equals {@code tag}; they deliver nothing more. */
    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        mark(tag);
        Dispatcher dispatcher = getOkHttpClient().dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /** Cancels every queued and running call; they deliver nothing more. */
    public void cancelAll() {
        mark(null);
        getOkHttpClient().dispatcher().cancelAll();
    }
}
