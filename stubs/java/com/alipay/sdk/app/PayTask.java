// Stand-in for Alipay's PayTask: no Alipay here, so payV2 answers "6001" (cancelled) unless a
// test has called setResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String resultStatus = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Test switch: the resultStatus later payV2 calls answer, e.g. "9000" paid; default "6001". */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /** A HashMap holding "resultStatus"; an empty order or no activity gives "4000". */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = activity == null || orderInfo == null || orderInfo.isEmpty() ? "4000" : resultStatus;
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        return result;
    }
}
