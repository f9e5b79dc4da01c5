// Stand-in for the OkGo library (com.lzy.okgo): a small working replacement on OkHttp.
package com.lzy.okgo.convert;

/** Turns a raw OkHttp response into the callback's body type. Runs off the main thread. */
public interface Converter<T> {

    T convertResponse(okhttp3.Response response) throws Throwable;
}
