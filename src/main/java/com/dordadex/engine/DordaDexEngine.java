/*
 * A process-wide singleton that game code calls to drive the SDK. initEngine stores the
 * Application, and each screen launcher (activation, login, user center, gift list, customer
 * service, announcements) uses it as the context to start an SDK activity in a new task. Login and
 * logout listeners are only appended here; the lists are handed out through getters for other SDK
 * code to invoke. onResume and onPause show or release the floating popup according to the saved
 * login state. Logout, role info, level-up and a one-time install report go to HttpManager with
 * asynchronous callbacks. initEngine must run before any launcher, since each one calls
 * startActivity on the stored Application.
 */
package com.dordadex.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.lzy.okgo.model.Response;
import com.dordadex.http.engine.HttpManager;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.SimpleResponse;
import com.dordadex.ui.activity.AccountObtainActivity;
import com.dordadex.ui.activity.ActiveCenterActivity;
import com.dordadex.ui.activity.PayActivity;
import com.dordadex.ui.activity.SdkUserCenterActivity;
import com.dordadex.ui.activity.WebActivity;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.SPUtils;
import com.dordadex.view.floatview.FloatPopup;
import com.dordadex.view.floatview.Util;

import java.util.LinkedList;
import java.util.List;

public class DordaDexEngine {
    /**
     * volatile lets the double-checked locking in getEngineInstance hand other threads a fully
     * built instance, not a half-constructed one.
     */
    private static volatile DordaDexEngine dordaDexEngine = null;

    private Application myapplication;

    /**
     * Listeners are appended and never removed in this class. The plain LinkedList is returned by
     * reference from its getter, so callers share and can change it.
     */
    private List<UserLoginCallBack> loginCallBackList = new LinkedList<>();

    private List<LogoutCallBack> logoutCallBacks = new LinkedList<>();

    /**
     * Floating popup placement: showLeft starts true, and a floatpopShowY of 0 means unset (see
     * getFloatpopShowY).
     */
    private boolean showLeft = true;
    private int floatpopShowX;
    private int floatpopShowY;

    private DordaDexEngine() {

    }

    public List<UserLoginCallBack> getLoginCallBackList() {
        return loginCallBackList;
    }
    public List<LogoutCallBack> getLogoutCallBacks() {
        return logoutCallBacks;
    }

    /**
     * The first null check avoids locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static DordaDexEngine getEngineInstance() {
        if (dordaDexEngine == null) {
            synchronized (DordaDexEngine.class) {
                if (dordaDexEngine == null) {
                    dordaDexEngine = new DordaDexEngine();
                }

            }
        }
        return dordaDexEngine;
    }

    public Application getMyapplication() {
        return myapplication;
    }

    /**
     * 进入激活中心
     */
    public void activeCenter(){
        Intent intent = new Intent(myapplication, ActiveCenterActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an Application
        // context rather than an Activity; the other launchers set it for the same reason.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myapplication.startActivity(intent);
    }

    /**
     * 初始化
     * 必须在调用SDK所有接口调用之前调用
     */
    public void initEngine(Application application) {
        myapplication = application;
        // Clearing the saved login-OK flag keeps onResume from showing the floating popup until
        // the login state is set again.
        UserUtils.clearLoginOkState();
    }

    /**
     * 设置登录回调
     */
    public void addLoginSuccessListener(UserLoginCallBack userLoginCallBack) {
        loginCallBackList.add(userLoginCallBack);
    }

    /**
     * 开始登录流程
     */
    public void startLoginStep() {
        Intent intent = new Intent(myapplication, AccountObtainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myapplication.startActivity(intent);
    }

    /**
     * SDK生命周期onResume()，必须调用，可以直接复制这行代码到游戏每个activity的onResume()中
     */
    public void onResume(Activity activity) {
        // The resumed activity is passed to Util on every resume, before the login check, so it is
        // updated even when the popup stays hidden.
        Util.setContext(activity);
        if(UserUtils.getLoginOkState()) {
            showFloat();
        }
    }

    /**
     * SDK生命周期onPause()
     */
    public void onPause(Activity activity) {
        // The popup is released whenever an instance exists, whatever the login state.
        if(FloatPopup.getInstance() != null) {
            FloatPopup.getInstance().release();
        }
    }

    private void showFloat() {
        if(FloatPopup.getInstance() != null) {
            FloatPopup.getInstance().show();
        }
    }


    /**
     * 进入客服系统
     */
    public void startCustomService() {
        Intent intent = new Intent(myapplication, WebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(WebActivity.KEY_PAGE, WebActivity.SERVICE_URL);
        myapplication.startActivity(intent);
    }

    /**
     * 进入游戏公告系统
     */
    public void startAnnouncement() {
        Intent intent = new Intent(myapplication, WebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(WebActivity.KEY_PAGE, WebActivity.ANNOUNCE_URL);
        myapplication.startActivity(intent);
    }

    /**
     * 进入SDK用户中心
     */
    public void startUserCenter() {
        Intent intent = new Intent(myapplication, SdkUserCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myapplication.startActivity(intent);
    }

    /**
     * 进入SDK礼包列表
     */
    public void startGiftPackageList() {
        Intent intent = new Intent(myapplication, SdkUserCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The "load" = "gift_package" extra is the only difference from startUserCenter, which
        // opens the same activity without it.
        intent.putExtra("load", "gift_package");
        myapplication.startActivity(intent);
    }

    /**
     * 开始支付：
     * @param context   上下文
     * @param price     交易金额
     * @param tradeNo   商户订单号
     * @param propsName 商品信息
     * @param serverName    区服名
     * @param roleName  角色名
     * @param paymentCallBack   支付回调
     */
    public void startPayStep(Activity context, String price, String tradeNo, String propsName, String serverName, String roleName, PayCallBack paymentCallBack) {
        // The callback is stored statically before the pay screen starts, so it is already in
        // place when a result arrives. price passes through as a String.
        PayActivity.setPayCallBack(paymentCallBack);
        PayActivity.startPay(context, price, tradeNo, propsName, serverName, roleName);

    }

    /**
     * SDK登出
     */
    public void sdklogout() {
        // Local logout runs whether the server call succeeds or fails. The boolean passed to
        // UserUtils.logout reports the server result. The saved password goes at once, so a login
        // step started right after (switch account) shows the dialog instead of logging back in.
        UserUtils.savePwd("");
        HttpManager.logout(new JsonCallback<SimpleResponse>() {
            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                Log.d("DordaDexEngine", "账号注销成功");
                UserUtils.logout(true);
            }

            @Override
            public void onError(String errorString, int code) {
                Log.d("DordaDexEngine", "账号注销失败");
                UserUtils.logout(false);
            }
        });
    }

    /**
     * 设置登出回调
     */
    public void addLogoutuccessListener(LogoutCallBack logoutCallBack) {
        logoutCallBacks.add(logoutCallBack);
    }

    /**
     * The callback is called in both the success path and the error path with no null check, so
     * callers must pass one.
     */
    public void uploadGameUserInfo(String serverName, String roleName, UploadGameUserInfoCallback uploadGameUserInfoCallback) {
        HttpManager.uploadUserInfo(serverName, roleName, new JsonCallback<SimpleResponse>(SimpleResponse.class) {
            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                uploadGameUserInfoCallback.onSuccess();
            }

            @Override
            public void onError(String message, int code) {
                uploadGameUserInfoCallback.onFail();
            }
        });
    }

    /**
     * Fire-and-forget: success is only logged and errors are ignored, so the caller learns nothing
     * about the outcome.
     */
    public void uploadGameUserLevelUp(String serverName, String roleName, String levelName) {
        HttpManager.uploadUserLevelUp(serverName, roleName, levelName, new JsonCallback<SimpleResponse>(SimpleResponse.class) {
            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                android.util.Log.i("Cluster_SDK", "角色升级上报成功");
            }

            @Override
            public void onError(String errorString, int code) {

            }
        });
    }


    public void uploadInfo() {
        // The report is sent until one request succeeds. onSuccess stores "Activation" = true, and
        // later calls then skip the request. A failure leaves the flag unset, so the next call
        // tries again.
        if(!SPUtils.getBoolean(getEngineInstance().getMyapplication(), "Activation")) {
            HttpManager.uploadInfo(new JsonCallback<SimpleResponse>() {
                @Override
                public void onSuccess(Response<SimpleResponse> response) {
                    SPUtils.put(getEngineInstance().getMyapplication(), "Activation", true);
                }

                @Override
                public void onError(String errorString, int code) {

                }
            });
        }
    }

    public boolean isShowLeft() {
        return showLeft;
    }

    public void setShowLeft(boolean showLeft) {
        this.showLeft = showLeft;
    }

    public int getFloatpopShowX() {
        return floatpopShowX;
    }

    public void setFloatpopShowX(int floatpopShowX) {
        this.floatpopShowX = floatpopShowX;
    }

    public int getFloatpopShowY() {
        // An unset or zero Y gives 500; for example, after setFloatpopShowY(120) this returns 120.
        // A real position of 0 can't be kept, because it reads back as 500.
        return floatpopShowY == 0 ? 500 : floatpopShowY;
    }

    public void setFloatpopShowY(int floatpopShowY) {
        this.floatpopShowY = floatpopShowY;
    }
}
