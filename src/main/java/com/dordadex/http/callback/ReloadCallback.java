package com.dordadex.http.callback;

/**
 * Reruns a failed request when the user asks to retry.
 */
public interface ReloadCallback {
    void reload();
}
