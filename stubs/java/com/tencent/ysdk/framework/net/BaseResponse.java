// Stand-in for YSDK's BaseResponse: the common "ret", "flag" and "msg" fields of a server answer.
package com.tencent.ysdk.framework.net;

import com.tencent.ysdk.libware.json.ResponseJson;

public abstract class BaseResponse {
    public int ret = -1;
    public int errorCode = -1;
    public String msg = "";

    /** Reads "ret", "flag" (into errorCode) and "msg"; a missing key keeps the current value. */
    public void parseCommonFields(ResponseJson json) {
        ret = json.optInt("ret", ret);
        errorCode = json.optInt("flag", errorCode);
        msg = json.optString("msg", msg);
    }

    public abstract void handleResponse(ResponseJson json);

    @Override
    public String toString() {
        return "ret=" + ret + "&flag=" + errorCode + "&msg=" + msg;
    }
}
