// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge): a small working replacement.
package com.github.lzyzsd.jsbridge;

/** Sends a handler's answer back to the calling page. */
public interface CallBackFunction {

    void onCallBack(String data);
}
