// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge): a small working replacement.
package com.github.lzyzsd.jsbridge;

/** Native code a page can call by name; see BridgeWebView for the protocol. */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
