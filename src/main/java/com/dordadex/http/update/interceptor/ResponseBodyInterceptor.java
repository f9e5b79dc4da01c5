package com.dordadex.http.update.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Hands each response with its body text to a subclass. The body is peeked, so the response
 * still carries its full body afterwards.
 */
public abstract class ResponseBodyInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        ResponseBody body = response.body();
        String text = body == null ? "" : response.peekBody(Long.MAX_VALUE).string();
        try {
            return intercept(response, request.url().toString(), text);
        } catch (IOException e) {
            // The response is not handed on, so it is closed here.
            response.close();
            throw e;
        }
    }

    abstract Response intercept(Response response, String url, String body) throws IOException;
}
