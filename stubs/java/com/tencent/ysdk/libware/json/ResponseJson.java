// Stand-in for YSDK's ResponseJson: a JSONObject parsed from a server answer.
package com.tencent.ysdk.libware.json;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseJson extends JSONObject {
    public ResponseJson(String json) throws JSONException {
        super(json);
    }
}
