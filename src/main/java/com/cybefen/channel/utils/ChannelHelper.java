/*
 * Forwards app start, page, registration and payment events to the ad-attribution SDKs whose
 * config ConfigUtils could read in init. Two gates decide whether a channel reports. GDT and UC
 * use a one-time local random draw that is persisted in preferences. Toutiao and Kuaishou use the
 * server flag that initInActivity reads from preferences. init must run before initInActivity, and
 * both must run before the event methods: until then every channel flag and the server gate are
 * false, so nothing is sent.
 */
package com.cybefen.channel.utils;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.cybefen.channel.bean.ByteDanceConfig;
import com.cybefen.channel.bean.GDTConfig;
import com.cybefen.channel.bean.KuaishouConfig;
import com.cybefen.channel.bean.UCConfig;
import com.cybefen.channel.constants.Constants;
import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.qq.gdt.action.GDTAction;
import com.dordadex.http.update.bean.AndroidQ;
import com.dordadex.utils.ConfigUtils;
import com.dordadex.utils.DeviceUtils;
import com.dordadex.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

import static com.cybefen.channel.constants.Constants.BYTE_DANCE_CHANNEL_STRING;
import static com.cybefen.channel.constants.Constants.BYTE_DANCE_FILE_NAME;
import static com.cybefen.channel.constants.Constants.GDT_CHANNEL_STRING;
import static com.cybefen.channel.constants.Constants.GDT_FILE_NAME;
import static com.cybefen.channel.constants.Constants.KUAISHOU_CHANNEL_STRING;
import static com.cybefen.channel.constants.Constants.KUAISHOU_FILE_NAME;
import static com.cybefen.channel.constants.Constants.UC_CHANNEL_STRING;
import static com.cybefen.channel.constants.Constants.UC_FILE_NAME;

public class ChannelHelper {

    /**
     * Each flag is set independently from its own config, so more than one channel can be active
     * in one build.
     */
    private boolean isToutiao;
    private boolean isGDT;
    private boolean isKuaishou;
    private boolean isUC;

    /**
     * Public and null when no config was found; when several are found, init picks the first in
     * the order toutiao, gdt, kuaishou, uc.
     */
    public String channelStr;

    /**
     * Supplies the OAID to Kuaishou. getOAID reads this field on each call, so a value set later
     * by ClusterSdk is still seen.
     */
    private AndroidQ androidQ;

    private boolean channelActiveFromServer;
    /**
     * Shared by GDT and UC. When both configs exist, both draws read the same stored preference,
     * so the second call just returns what the first one stored.
     */
    private boolean channelActiveFromLocal;

    private ByteDanceConfig byteDanceConfig;
    private GDTConfig gdtConfig;

    private KuaishouConfig kuaishouConfig;
    private UCConfig ucConfig;

    public void setAndroidQ(AndroidQ androidQ) {
        this.androidQ = androidQ;
    }

    private ChannelHelper() {
    }

    private static class ChannelHolder {
        /**
         * Holder idiom: the JVM creates the single instance the first time getInstance touches
         * ChannelHolder, and class initialization makes that thread-safe.
         */
        private static final ChannelHelper instance = new ChannelHelper();
    }

    public static ChannelHelper getInstance(){
        return ChannelHolder.instance;
    }

    public final void init(Application application){
        byteDanceConfig = ConfigUtils.readConfig(application, BYTE_DANCE_FILE_NAME, ByteDanceConfig.class);
        gdtConfig = ConfigUtils.readConfig(application, GDT_FILE_NAME, GDTConfig.class);
        kuaishouConfig = ConfigUtils.readConfig(application, KUAISHOU_FILE_NAME, KuaishouConfig.class);
        ucConfig = ConfigUtils.readConfig(application, UC_FILE_NAME, UCConfig.class);

        isToutiao = byteDanceConfig != null;
        isGDT = gdtConfig != null;
        isKuaishou = kuaishouConfig != null;
        isUC = ucConfig != null;

        // Example: if only gdt.json and uc.json load, isToutiao is false and isGDT is true, so
        // channelStr becomes "gdt".
        channelStr = isToutiao ? BYTE_DANCE_CHANNEL_STRING : isGDT ? GDT_CHANNEL_STRING :
                isKuaishou ? KUAISHOU_CHANNEL_STRING : isUC ? UC_CHANNEL_STRING: null;

        if (isGDT){
            // GDTAction is initialised only when the draw is active; every later GDT call checks
            // the same flag, so an inactive install never calls GDTAction.
            channelActiveFromLocal = isChannelActiveFromLocal(application, gdtConfig.report_percent);

            if (channelActiveFromLocal){
                GDTAction.init(application, gdtConfig.getUserActionSetId(), gdtConfig.getAppSecretKey());
            }
        }

        if (isUC){
            channelActiveFromLocal = isChannelActiveFromLocal(application, ucConfig.report_percent);

            if (channelActiveFromLocal){
                GismSDK.debug();
                GismConfig config = GismConfig.newBuilder(application)
                        .appID(ucConfig.getAppId())
                        .appName(ucConfig.getAppName())
                        .appChannel(ucConfig.getAppChannel())
                        .build();
                //初始化GismSDK
                GismSDK.init(config);
            }
        }

    }

    /**
     * Draws only while SP_KEY_FIRST_OPEN_APP is still true, which means once per install while
     * preferences survive. Example: rate 30 makes draws 0..29 active. A rate of 0 or less is never
     * active, and 100 or more is always active.
     */
    private boolean isChannelActiveFromLocal(Application application, int rate){
        if (SPUtils.getBoolean(application, Constants.SP_KEY_FIRST_OPEN_APP, true)) {
            // random is 0..99, so rate is the percent of installs that are active.
            int random = (int) (Math.random() * 100);

            if (random < rate)
                SPUtils.put(application, Constants.SP_KEY_CHANNEL_ACTIVE_FROM_LOCAL, true);

            // Cleared whether or not the draw won, so a losing install stays inactive on every
            // later launch.
            SPUtils.put(application, Constants.SP_KEY_FIRST_OPEN_APP, false);
        }

        // Returns the stored result rather than the fresh draw; if nothing was ever stored, the
        // result is false.
        return SPUtils.getBoolean(application, Constants.SP_KEY_CHANNEL_ACTIVE_FROM_LOCAL,
                false);
    }

    public void initInActivity(Activity activity){

        // Defaults to true, so until ClusterSdk's server query stores a state, the toutiao and
        // Kuaishou channels report.
        channelActiveFromServer = SPUtils.getBoolean(activity,
                Constants.CHANNEL_REPORT_SP_KEY, true);

        if (!channelActiveFromServer)
            return;

        if (isToutiao) {
            InitConfig config = new InitConfig(String.valueOf(byteDanceConfig.getApp_id()),
                    activity.getPackageName());
            config.setUriConfig(0);
            //debug模式
            AppLog.setEnableLog(true);
            config.setEnablePlay(true);

            AppLog.init(activity, config);

            // Binds AppLog events to the device's unique id from DeviceUtils.
            AppLog.setUserUniqueID(DeviceUtils.getUniqueId(activity));
        }

        if (isKuaishou){
            TurboAgent.init(TurboConfig.TurboConfigBuilder.create(activity)
                    .setAppId(kuaishouConfig.getAppId())
                    .setAppName(kuaishouConfig.getAppName())
                    .setAppChannel(kuaishouConfig.getAppChannel())
                    .setOAIDProxy(new OAIDProxy() {
                        @Override
                        public String getOAID() {
                            // Returns an empty string until ClusterSdk has collected identifiers
                            // and passed them in through setAndroidQ.
                            return androidQ == null ? "" : androidQ.getOaid() ;
                        }
                    })
                    .setEnableDebug(true)
                    .build());
        }

    }

    public void onResume(Activity activity){
        // Page tracking uses the same gate as initInActivity, so TurboAgent is never called when
        // it was never initialised.
        if (isKuaishou && channelActiveFromServer)
            TurboAgent.onPageResume(activity);
    }

    public void onPause(Activity activity){
        if (isKuaishou && channelActiveFromServer)
            TurboAgent.onPagePause(activity);
    }

    /**
     * ClusterSdk.uploadDeviceInfo calls this once the identifier lookup has finished or been
     * skipped.
     */
    public void startApp(){
        if (isGDT && channelActiveFromLocal){
            GDTAction.logAction("START_APP");
        }
        if (isKuaishou && channelActiveFromServer)
            TurboAgent.onAppActive();

        if (isUC && channelActiveFromLocal)
            GismSDK.onLaunchApp();

    }

    public void onExitApp(){
        // Reached from ClusterSdk.onDestroy; only the UC channel acts here.
        if (isUC && channelActiveFromLocal)
            GismSDK.onLaunchApp();
    }

    /**
     * Each channel is checked on its own, so one registration can be reported to several SDKs.
     */
    public void onRegisterEvent(){
        if (isToutiao && channelActiveFromServer)
            GameReportHelper.onEventRegister("mobile", true);
        if (isGDT && channelActiveFromLocal){
            GDTAction.logAction("REGISTER");
        }
        if (isKuaishou && channelActiveFromServer)
            TurboAgent.onRegister();

        if (isUC && channelActiveFromLocal){
            GismSDK.onEvent(GismEventBuilder.onRegisterEvent()
                    .isRegisterSuccess(true)
                    .registerType("mobile")
                    .build());
        }
    }

    /**
     * money is a string of hundredths; the channels convert it differently. Example "1999":
     * toutiao gets 19 (integer division), Kuaishou 19.99, UC 19.99f, and GDT gets the raw "1999".
     */
    public void onPayEvent(String money){
        if (isToutiao && channelActiveFromServer){
            Integer payMoney;
            try {
                payMoney = Integer.parseInt(money);
                payMoney = payMoney / 100;
            } catch (NumberFormatException e) {
                // A non-numeric amount is reported to toutiao as 1.
                payMoney = 1;
                e.printStackTrace();
            }

            Log.d("TeaLog", "purchase event money value: " + payMoney);
            GameReportHelper.onEventPurchase("", "", "",
                    1, "", "", true,
                    payMoney);
        }
        if (isGDT && channelActiveFromLocal){
            JSONObject value = new JSONObject();
            try {
                value.put("name", "道具");
                value.put("value", money);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GDTAction.logAction("PURCHASE", value);
        }
        if (isKuaishou && channelActiveFromServer){
            TurboAgent.onPay(Double.valueOf(money) / 100);
        }

        if (isUC && channelActiveFromLocal){
            float payAmount = Float.parseFloat(money) / 100;
            GismSDK.onEvent(GismEventBuilder.onPayEvent()
                    .isPaySuccess(true)
                    .payAmount(payAmount)
                    .build());
        }

    }



}
