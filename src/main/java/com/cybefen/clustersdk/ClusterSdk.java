/*
 * Static entry point a game calls at application start, from its activity lifecycle, and for
 * login, logout, pay and role uploads. Each call goes either to YSDK or to DordaDexEngine, chosen
 * by the package name that init stores, and is also forwarded to ChannelHelper. init must run
 * first, because isYsdk reads that stored name. init sets up HTTP, the engine and ChannelHelper,
 * and asks the server for the channel report state. uploadDeviceInfo collects device identifiers
 * into DataManager, refreshes the "Info" header, and triggers the engine upload and
 * ChannelHelper.startApp.
 */
package com.cybefen.clustersdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.google.gson.Gson;
import com.cybefen.channel.utils.ChannelHelper;
import com.cybefen.clustersdk.bean.ChannelActivateBean;
import com.cybefen.clustersdk.bean.LoginResultBean;
import com.cybefen.clustersdk.listener.GameListener;
import com.cybefen.clustersdk.utils.CrashHandler;
import com.cybefen.clustersdk.utils.DoubleClickUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;
import com.tencent.ysdk.api.YSDKApi;
import com.dordadex.engine.LogoutCallBack;
import com.dordadex.engine.UploadGameUserInfoCallback;
import com.dordadex.engine.UserLoginCallBack;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.http.update.bean.AndroidQ;
import com.dordadex.http.update.interceptor.HandleErrorInterceptor;
import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.DeviceUtils;
import com.dordadex.utils.SPUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class ClusterSdk {

    private static final String TAG = "ClusterSdk";

    /**
     * Captured in onCreate and reapplied in every onResume.
     */
    private static int orientation;
    private static String packageName;

    /**
     * packageName is null before init runs, so calling this earlier throws NullPointerException.
     */
    static boolean isYsdk() {
        // Builds whose package name contains "tencent" go through YSDK; all others use
        // DordaDexEngine.
        return packageName.contains("tencent");
    }

    /**
     * @param gameId         游戏id
     */
    public static void init(Application application, String gameId) {
        // Set before loadGameKey, because that method calls isYsdk.
        packageName = application.getPackageName();
        loadGameKey(application);
        SPUtils.put(application, "game_id", gameId);
        // OkGo must be configured here, before queryChannelActivateState posts through it at the
        // end of init.
        initHttpConfig(application);
        DordaDexEngine.getEngineInstance().initEngine(application);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            JLibrary.InitEntry(application);

        ChannelHelper.getInstance().init(application);

        // The answer arrives asynchronously. ChannelHelper.initInActivity reads the stored flag
        // when it runs, so a late response only takes effect at a later onCreate.
        queryChannelActivateState(application);
    }

    public static void uploadDeviceInfo(Context context) {

        // Below Android Q no identifier lookup is made; the else branch reports with whatever
        // DataManager already holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            JLibrary.InitEntry(context);

            int errorCode = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                    //获取设备标识
                    if (isSupport && idSupplier != null) {
                        // Created lazily, so the holder stays null until the SDK first reports
                        // support.
                        if (DataManager.getInstance().androidQ == null){
                            DataManager.getInstance().androidQ = new AndroidQ();
                        }

                        DataManager.getInstance().androidQ.setOaid(idSupplier.getOAID());
                        DataManager.getInstance().androidQ.setAaid(idSupplier.getAAID());
                        DataManager.getInstance().androidQ.setVaid(idSupplier.getVAID());

                        //使用完毕后再关闭sdk
                        idSupplier.shutDown();
                    }

                    // Also covers isSupport false when identifiers were stored earlier; the last
                    // known value is persisted.
                    if (DataManager.getInstance().androidQ != null){
                        SPUtils.put(context, "KEY_ANDROID_Q_HEADER", new Gson().toJson(DataManager.getInstance().androidQ));
                    }

                    // May pass null when the device never reported support, and ChannelHelper's
                    // OAID proxy then returns an empty string.
                    ChannelHelper.getInstance().setAndroidQ(DataManager.getInstance().androidQ);
                    updateDeviceInfoHeader(context);
                    DordaDexEngine.getEngineInstance().uploadInfo();
                    ChannelHelper.getInstance().startApp();

                }
            });

            //结果不是异步返回时，直接更新请求头并上报
            if (errorCode != 1008614) {
                updateDeviceInfoHeader(context);
                DordaDexEngine.getEngineInstance().uploadInfo();
                ChannelHelper.getInstance().startApp();
            }

            if (errorCode == 1008612) {
                Log.e("TAG_DEVICE_ID", "不支持的设备");
            } else if (errorCode == 1008613) {
                Log.e("TAG_DEVICE_ID", "加载配置文件出错");
            } else if (errorCode == 1008611) {
                Log.e("TAG_DEVICE_ID", "不支持的设备厂商");
            } else if (errorCode == 1008614) {
                Log.e("TAG_DEVICE_ID", "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
            } else if (errorCode == 1008615) {
                Log.e("TAG_DEVICE_ID", "反射调用出错");
            }
        } else {
            updateDeviceInfoHeader(context);
            DordaDexEngine.getEngineInstance().uploadInfo();
            ChannelHelper.getInstance().startApp();
        }

        // Installed after both paths, whatever the identifier result.
        CrashHandler.getInstance().init(context);

    }

    /**
     * Builds the header from the device-info JSON, including the current DataManager identifiers,
     * encoded by CommonUtils.toUnicode. Each call therefore reflects the latest identifiers.
     */
    private static void updateDeviceInfoHeader(Context context) {
        OkGo.getInstance().addCommonHeaders(new HttpHeaders("Info", CommonUtils.toUnicode(
                DeviceUtils.getDeviceInfoJson(context, DataManager.getInstance().androidQ, null),
                "UTF-8")));
    }

    /**
     * Only the YSDK build reads ysdkconf.ini. If the file is missing or unreadable, the exception
     * is swallowed and the game key becomes an empty string.
     */
    private static void loadGameKey(Application application) {
        if (isYsdk()) {
            Properties properties = new Properties();
            try (InputStream in = application.getAssets().open("ysdkconf.ini")) {
                properties.load(in);
            } catch (IOException e) {
            }
            SdkHelper.getInstance().setGameKey(properties.getProperty("YYB_GAME_KEY", ""));
        }
    }

    public static void onCreate(Activity activity) {
        if (isYsdk()) {
            YSDKApi.onCreate(activity);
        }

        // Stored statically, so the most recent onCreate's orientation is the one that onResume
        // restores.
        orientation = activity.getRequestedOrientation();
        // Must run in onCreate, before onResume, onPause or any event, so that the server-gated
        // channels are initialised before use.
        ChannelHelper.getInstance().initInActivity(activity);
    }

    public static void onResume(Activity activity) {
        if (isYsdk()) {
            YSDKApi.onResume(activity);
        } else {
            DordaDexEngine.getEngineInstance().onResume(activity);
        }

        activity.setRequestedOrientation(orientation);
        ChannelHelper.getInstance().onResume(activity);
    }

    public static void onPause(Activity activity) {
        if (isYsdk()) {
            YSDKApi.onPause(activity);
        } else {
            DordaDexEngine.getEngineInstance().onPause(activity);
        }

        ChannelHelper.getInstance().onPause(activity);
    }

    public static void onStop(Activity activity) {
        if (isYsdk()) {
            YSDKApi.onStop(activity);
        }

    }

    public static void onDestroy(Activity activity) {
        if (isYsdk()) {
            YSDKApi.onDestroy(activity);
            // The loop timer is stopped only on the YSDK path.
            SdkHelper.getInstance().stopLoopTimer();
        }
        // The exit event is sent on every destroy, whichever path is in use.
        ChannelHelper.getInstance().onExitApp();
    }

    public static void onRestart(Activity activity) {
        if (isYsdk()) {
            YSDKApi.onRestart(activity);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isYsdk()) {
            YSDKApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void handleIntent(Intent intent) {
        if (isYsdk()) {
            YSDKApi.handleIntent(intent);
        }
    }

    public static void login(Activity activity) {
        if (isYsdk()) {
            YsdkUtils.login(activity);
        } else {
            DordaDexEngine.getEngineInstance().startLoginStep();
        }
    }

    /**
     * 注销游戏账号
     *
     * @param activity activity
     */
    public static void logout(Activity activity) {
        if (isYsdk()) {
            YsdkUtils.logout(activity);
        } else {
            DordaDexEngine.getEngineInstance().sdklogout();
        }
    }

    public static void initListener(Activity activity, GameListener gameListener) {

        // Registered with YsdkUtils on both paths; the engine path additionally wraps the listener
        // below.
        YsdkUtils.setGameListener(gameListener);

        if (isYsdk()) {
            YsdkUtils.setUserListener(activity);
        } else {

            // Adapts the engine's account and token into a LoginResultBean, using the account as
            // the slug.
            UserLoginCallBack userLoginCallBack = new UserLoginCallBack() {
                @Override
                public void loginSuccess(String account, String token) {
                    LoginResultBean loginResultBean = new LoginResultBean();
                    loginResultBean.setSlug(account);
                    loginResultBean.setToken(token);
                    gameListener.loginSuccess(loginResultBean);
                }

                @Override
                public void loginFail() {
                    gameListener.loginFail();
                }
            };

            LogoutCallBack logoutCallBack = new LogoutCallBack() {
                @Override
                public void logoutCallback(boolean isLogoutSucc) {
                    gameListener.logoutCallback(isLogoutSucc);
                }
            };

            DordaDexEngine.getEngineInstance().addLoginSuccessListener(userLoginCallBack);
            DordaDexEngine.getEngineInstance().addLogoutuccessListener(logoutCallBack);

        }

    }

    /**
     * 调起支付能力
     *
     * @param activity        activity
     * @param cpOrderId       CP侧的订单号
     * @param productName     商品名称
     * @param productDesc     商品描述
     * @param productPrice    商品实际支付价格(分)
     * @param roleId          角色id
     * @param roleName        角色名
     * @param serverId        服务器id
     * @param serverName      服务器名
     * @param extendInfo      透传信息
     * @param buyQuantity     商品交易数量
     * @deprecated 此方法已过期,请使用新方法
     * {@link #pay(Activity, String, String, String, String, String, String, String,
     * String, String, String, int)}
     */
    @Deprecated
    public static void pay(Activity activity, String cpOrderId, String productName, String productDesc,
                           String productPrice, String roleId, String roleName, String serverId, String serverName,
                           String extendInfo, int buyQuantity) {
        // DoubleClickUtils drops rapid repeat calls. This overload passes an empty notify URL to
        // payByThirdOrYsdk.
        if (!DoubleClickUtils.isDoubleClick()) {
            SdkHelper.getInstance().payByThirdOrYsdk(activity, productPrice, productName, productName, cpOrderId
                    , roleId, roleName, serverId, serverName, "", extendInfo, activity.getApplicationInfo().icon);
        }
    }

    /**
     * 调起支付能力
     *
     * @param activity        activity
     * @param cpOrderId       CP侧的订单号
     * @param productName     商品名称
     * @param productDesc     商品描述
     * @param productPrice    商品实际支付价格(分)
     * @param roleId          角色id
     * @param roleName        角色名
     * @param serverId        服务器id
     * @param serverName      服务器名
     * @param extendInfo      透传信息
     * @param buyQuantity     商品交易数量
     * @param notifyUrl       厂商回调地址
     */
    public static void pay(Activity activity, String cpOrderId, String productName, String productDesc,
                           String productPrice, String roleId, String roleName, String serverId, String serverName,
                           String extendInfo, String notifyUrl, int buyQuantity) {
        if (!DoubleClickUtils.isDoubleClick()) {
            // Passes the caller's notifyUrl and uses the app's launcher icon resource.
            SdkHelper.getInstance().payByThirdOrYsdk(activity, productPrice, productName, productName, cpOrderId
                    , roleId, roleName, serverId, serverName, notifyUrl, extendInfo, activity.getApplicationInfo().icon);
        }
    }

    /**
     * 角色上传
     *
     * @param usrName    [必填]
     * @param usrId      [必填]
     */
    public static void uploadRoleInfo(String usrName, String usrId) {
        // Role data is uploaded only on the engine path; a YSDK build does nothing here.
        if (!isYsdk()) {

            DordaDexEngine.getEngineInstance().uploadGameUserInfo(usrName, usrId, new UploadGameUserInfoCallback() {
                @Override
                public void onSuccess() {
                    Log.i("Main", "角色上传成功");
                }

                @Override
                public void onFail() {

                }
            });
        }
    }

    /**
     * 角色升级上传
     *
     * @param usrName [必填]
     * @param usrId   [必填]
     * @param userLev 游戏角色等级
     */
    public static void uploadRoleLevelUp(String usrName, String usrId, String userLev) {
        if (!isYsdk()) {
            DordaDexEngine.getEngineInstance().uploadGameUserLevelUp(usrName, usrId, userLev);
        }
    }

    private static void initHttpConfig(Application application) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // The error interceptor is added before the logging interceptor, so it is called first on
        // each request.
        clientBuilder.addInterceptor(new HandleErrorInterceptor());

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor("HttpManagerOkGo");

        // Cookies are stored in DBCookieStore, a database-backed store.
        CookieJarImpl cookieJar = new CookieJarImpl(new DBCookieStore(application));
        clientBuilder.cookieJar(cookieJar);

        //打开该调试开关并设置TAG,不需要就不要加入该行
        //请注意调试模式不宜用于生产阶段,避免影响用户的网络请求
        // Bodies and headers are logged only in debuggable builds.
        interceptor.setPrintLevel((application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        interceptor.setColorLevel(Level.INFO);
        clientBuilder.addInterceptor(interceptor);

        //全局的读取超时时间
        clientBuilder.readTimeout(20000, TimeUnit.MILLISECONDS);
        //全局的写入超时时间
        clientBuilder.writeTimeout(20000, TimeUnit.MILLISECONDS);
        //全局的连接超时时间
        clientBuilder.connectTimeout(20000, TimeUnit.MILLISECONDS);

        // All later OkGo calls in this class use this client, including the 20-second timeouts set
        // above.
        OkGo.getInstance().init(application)                            //必须调用初始化
                .setOkHttpClient(clientBuilder.build());               //建议设置OkHttpClient，不设置将使用默认的
    }

    private static void queryChannelActivateState(Application application){
        // Refreshed here so the request carries the Info header. Identifiers may still be absent,
        // because uploadDeviceInfo has not run yet.
        updateDeviceInfoHeader(application);

        // The query repeats on each init until one succeeds: a failed request stores nothing, so
        // the flag stays true.
        if (SPUtils.getBoolean(application, "first_report_query", true)) {
            String reportUrl = "https://report-api.example/v1/sdk/report";
            // OkGo retries a failed request up to 10 times before giving up.
            OkGo.<LzyResponse<ChannelActivateBean>>post(reportUrl)
                    .retryCount(10)
                    .execute(new JsonCallback<LzyResponse<ChannelActivateBean>>() {
                        @Override
                        public void onSuccess(Response<LzyResponse<ChannelActivateBean>> response) {
                            boolean state = response.body().data.isState();
                            // Both keys are written together, so a stored state always means the
                            // query has finished. ChannelHelper reads "channel_report" as its
                            // server gate.
                            SPUtils.put(application, "first_report_query", false);
                            SPUtils.put(application, "channel_report", state);
                        }
                    });
        }
    }

}
