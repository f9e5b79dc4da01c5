// Stand-in for ByteDance AppLog's GameReportHelper: game events, recorded in AppLog.events.
package com.bytedance.applog;

public class GameReportHelper {
    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.events.add("register:" + method + ":" + isSuccess);
    }

    /** Recorded as "purchase:<amount>" (with ":failed" when isSuccess is false). */
    public static void onEventPurchase(String contentType, String contentName, String contentId,
                                       int contentNumber, String paymentChannel, String currency,
                                       boolean isSuccess, int currencyAmount) {
        AppLog.events.add("purchase:" + currencyAmount + (isSuccess ? "" : ":failed"));
    }
}
