// Stand-in for the OkGo library (com.lzy.okgo): a small working replacement on OkHttp.
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/** Base callback: subclasses give convertResponse and onSuccess, the rest is optional. */
public abstract class AbsCallback<T> implements Callback<T>, Converter<T> {

    @Override
    public void onStart(Request<T, ? extends Request> request) {
    }

    @Override
    public void onError(Response<T> response) {
    }

    @Override
    public void onFinish() {
    }
}
