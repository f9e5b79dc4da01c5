package com.cybefen.clustersdk.utils;

import android.content.Context;
import android.util.Log;

import com.dordadex.http.constant.HttpConstants;
import com.lzy.okgo.OkGo;

import java.io.PrintWriter;
import java.io.StringWriter;

import okhttp3.Response;

/**
 * Uploads an uncaught crash's stack trace to the server, then hands the crash on to the handler
 * that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final long UPLOAD_TIMEOUT_MS = 5000;

    private Thread.UncaughtExceptionHandler previousHandler;

    private static class Holder {
        private static final CrashHandler INSTANCE = new CrashHandler();
    }

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not make this handler its own previous one.
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        final String content = "thread: " + thread.getName() + "\n" + trace;
        // The call runs on its own thread (no network on the main thread) and is waited for, so it
        // ends before the crash goes on.
        Thread upload = new Thread(new Runnable() {
            @Override
            public void run() {
                upload(content);
            }
        }, "crash-upload");
        upload.start();
        try {
            upload.join(UPLOAD_TIMEOUT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    private void upload(String content) {
        // Common headers (Info, Authorization) go with it, as with every OkGo request.
        try (Response response = OkGo.<String>post(HttpConstants.UPLOAD_CRASH)
                .params("content", content)
                .execute()) {
            Log.i(TAG, "crash uploaded: " + response.code());
        } catch (Throwable e) {
            // Caught in full: a failure here must not become another uncaught crash.
            Log.w(TAG, "crash upload failed: " + e);
        }
    }
}
