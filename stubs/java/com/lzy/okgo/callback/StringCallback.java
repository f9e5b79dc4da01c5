// Stand-in for the OkGo library (com.lzy.okgo): a small working replacement on OkHttp.
package com.lzy.okgo.callback;

import okhttp3.ResponseBody;

/** Hands the response body over as a String (decoded with the body's charset, UTF-8 by default). */
public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }
}
