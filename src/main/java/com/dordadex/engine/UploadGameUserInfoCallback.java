/*
 * Result of uploading game user info; a failure carries no detail.
 */
package com.dordadex.engine;

public interface UploadGameUserInfoCallback {
    void onSuccess();

    void onFail();
}
