/*
 * Checks that JsonCallback treats an HTTP 200 answer whose JSON code is non-zero as an error. The
 * response is built by hand and passed through convertResponse the way OkGo delivers it.
 */
package com.dordadex.http.update;

import static org.junit.Assert.assertEquals;

import com.cybefen.clustersdk.bean.ChannelActivateBean;
import com.lzy.okgo.model.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class JsonConvertTest {

    @Test
    public void aNonZeroLzyResponseCodeIsAnError() {
        // A body without message passes the error interceptor; it is delivered as OkGo does.
        String[] outcome = new String[1];
        JsonCallback<LzyResponse<ChannelActivateBean>> callback = new JsonCallback<LzyResponse<ChannelActivateBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<ChannelActivateBean>> response) {
                outcome[0] = "success";
            }

            @Override
            public void onError(String message, int code) {
                outcome[0] = code + " " + message;
            }
        };
        // The body has code 5, data and no message field.
        okhttp3.Response raw = new okhttp3.Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), "{\"code\":5,\"data\":{\"state\":true}}")).build();
        // Conversion failures go to the Response-taking onError, which leads to the
        // onError(String, int) override above.
        try {
            callback.onSuccess(Response.success(callback.convertResponse(raw), raw));
        } catch (Throwable e) {
            callback.onError(Response.<LzyResponse<ChannelActivateBean>>error(e, raw));
        }
        // Neither the -1 nor the message comes from the body, whose code is 5.
        assertEquals("-1 请求失败", outcome[0]);
    }
}
