// Stand-in for the OkGo library (com.lzy.okgo): a small working replacement on OkHttp.
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * Order: onStart (main thread) → convertResponse (OkHttp thread) → onSuccess or onError → onFinish
 * (main thread).
 */
public interface Callback<T> extends Converter<T> {

    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();
}
