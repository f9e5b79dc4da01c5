// Stand-in for YSDK's YSDKApi: local QQ / WeChat sign-in records and a recharge that answers unpaid
// unless a test sets it paid. Listeners are answered on the main looper.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.SdkFramework;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class YSDKApi {
    private static final String TAG = "YSDK";
    /** flag of getLoginRecord / recharge when nobody is signed in. */
    private static final int FLAG_NO_RECORD = 3100;
    /** flag of recharge when saveValue is not a positive whole number. */
    private static final int FLAG_PARAM_ERROR = 4002;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Used until SdkFramework has a context; SharedPreferences "ysdk_login" after that.
    private static final Map<String, String> memory = new HashMap<String, String>();
    private static volatile UserListener userListener;
    private static volatile boolean rechargePaid;

    public static void onCreate(Activity activity) {
        SdkFramework.getInstance().init(activity);
        Logger.debug(TAG, "onCreate " + activity.getClass().getName());
    }

    public static void onResume(Activity activity) {
        Logger.debug(TAG, "onResume " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        Logger.debug(TAG, "onPause " + activity.getClass().getName());
    }

    public static void onStop(Activity activity) {
        Logger.debug(TAG, "onStop " + activity.getClass().getName());
    }

    public static void onDestroy(Activity activity) {
        Logger.debug(TAG, "onDestroy " + activity.getClass().getName());
    }

    public static void onRestart(Activity activity) {
        Logger.debug(TAG, "onRestart " + activity.getClass().getName());
    }

    /**
     * Only logs, and handleIntent below does the same, so nothing here reaches OnWakeupNotify;
     * YSDK reads the QQ / WeChat results and wake-up intents in these two calls.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void handleIntent(Intent intent) {
        Logger.debug(TAG, "handleIntent " + intent);
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    /** Test switch: whether recharge answers paid (default false: the user cancelled). */
    public static void setRechargeResult(boolean paid) {
        rechargePaid = paid;
    }

    /**
     * Signs in on the platform: the open id is kept per platform (the same account next time),
     * the tokens are new on each sign-in. The user listener hears OnLoginNotify on the main looper.
     */
    public static void login(ePlatform platform) {
        // YSDK hands sign-in to the QQ or WeChat app. This stub signs in at once, whether or not
        // that app is installed, using a locally kept open id and fresh random tokens.
        String idKey = "open_id_" + platform.val();
        String openId = read(idKey);
        if (openId == null) {
            openId = newToken();
            write(idKey, openId);
        }
        JSONObject record = new JSONObject();
        try {
            record.put("platform", platform.val())
                    .put("open_id", openId)
                    .put("pf", platform.name().toLowerCase(Locale.ROOT))
                    .put("pf_key", newToken())
                    .put("access_token", newToken())
                    .put("pay_token", newToken());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        write("record", record.toString());
        final UserLoginRet ret = new UserLoginRet();
        getLoginRecord(ret);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                UserListener listener = userListener;
                if (listener != null) {
                    listener.OnLoginNotify(ret);
                }
            }
        });
    }

    public static void logout() {
        write("record", null);
    }

    /** Fills ret from the sign-in record: flag 0, or FLAG_NO_RECORD when nobody is signed in. */
    public static void getLoginRecord(UserLoginRet ret) {
        String stored = read("record");
        if (stored == null) {
            ret.ret = 1;
            ret.flag = FLAG_NO_RECORD;
            ret.msg = "no login record";
            ret.platform = 0;
            ret.open_id = "";
            ret.pf = "";
            ret.pf_key = "";
            ret.setAccessToken("");
            ret.setPayToken("");
            return;
        }
        try {
            JSONObject record = new JSONObject(stored);
            ret.ret = 0;
            ret.flag = 0;
            ret.msg = "";
            ret.platform = record.getInt("platform");
            ret.open_id = record.getString("open_id");
            ret.pf = record.getString("pf");
            ret.pf_key = record.getString("pf_key");
            ret.setAccessToken(record.getString("access_token"));
            ret.setPayToken(record.getString("pay_token"));
        } catch (JSONException e) {
            throw new IllegalStateException("broken login record", e);
        }
    }

    /** Whether the QQ / WeChat app is installed, asked through SdkFramework's context. */
    public static boolean isPlatformInstalled(ePlatform platform) {
        Context context = SdkFramework.getInstance().getContext();
        if (context == null) {
            return false;
        }
        String pkg = platform == ePlatform.QQ ? "com.tencent.mobileqq" : "com.tencent.mm";
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Answers on the main looper: not signed in → ret 1 / FLAG_NO_RECORD; bad saveValue →
     * ret 1 / FLAG_PARAM_ERROR; otherwise ret 0 with PAYSTATE_PAYCANCEL, or PAYSTATE_PAYSUCC
     * (realSaveNum = saveValue) after setRechargeResult(true).
     */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange,
                                byte[] appResData, String ysdkExt, final PayListener listener) {
        // YSDK opens its payment screen here. This stub decides at once from the sign-in record,
        // saveValue and setRechargeResult, ignores isCanChange and appResData, and uses zoneId
        // only in the message.
        UserLoginRet login = new UserLoginRet();
        getLoginRecord(login);
        final PayRet ret = new PayRet();
        ret.extendInfo = ysdkExt == null ? "" : ysdkExt;
        int amount = -1;
        try {
            amount = Integer.parseInt(saveValue);
        } catch (NumberFormatException e) {
            // Reported as a parameter error below.
        }
        if (login.flag != 0) {
            ret.flag = FLAG_NO_RECORD;
            ret.msg = "not logged in";
        } else if (amount <= 0) {
            ret.flag = FLAG_PARAM_ERROR;
            ret.msg = "bad saveValue: " + saveValue;
        } else if (rechargePaid) {
            ret.ret = 0;
            ret.flag = 0;
            ret.payState = PayRet.PAYSTATE_PAYSUCC;
            ret.realSaveNum = amount;
            ret.payChannel = login.platform;
            ret.provideState = 0;
            ret.msg = "paid in zone " + zoneId;
        } else {
            ret.ret = 0;
            ret.flag = 0;
            ret.payState = PayRet.PAYSTATE_PAYCANCEL;
            ret.msg = "user cancelled";
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    private static SharedPreferences prefs() {
        Context context = SdkFramework.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences("ysdk_login", Context.MODE_PRIVATE);
    }

    private static synchronized String read(String key) {
        SharedPreferences sp = prefs();
        return sp != null ? sp.getString(key, null) : memory.get(key);
    }

    private static synchronized void write(String key, String value) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            if (value == null) {
                sp.edit().remove(key).apply();
            } else {
                sp.edit().putString(key, value).apply();
            }
        } else if (value == null) {
            memory.remove(key);
        } else {
            memory.put(key, value);
        }
    }
}
