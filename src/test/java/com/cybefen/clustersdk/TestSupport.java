package com.cybefen.clustersdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cybefen.stubserver.SdkServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in behind sdk.backend and waits for callbacks on the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    public static SdkServer startServer() {
        SdkServer server;
        try {
            server = SdkServer.start();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        System.setProperty("sdk.backend", server.baseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets delayed main-looper work (timers, postDelayed) run. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until OkGo has no call in flight (retries included), then delivers the callbacks. */
    public static void waitForHttp() {
        okhttp3.Dispatcher dispatcher = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher();
        waitUntil("no call in flight", () -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        advance(0);
    }

    public static boolean requested(SdkServer server, String path) {
        for (String line : server.requests()) {
            if (line.contains(path)) {
                return true;
            }
        }
        return false;
    }

    /** A form POST straight to the server stand-in, as another device would send it; the body it answers. */
    public static String post(SdkServer server, String path, String form) {
        okhttp3.Request request = new okhttp3.Request.Builder().url(server.baseUrl() + "/" + path)
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/x-www-form-urlencoded"), form)).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
