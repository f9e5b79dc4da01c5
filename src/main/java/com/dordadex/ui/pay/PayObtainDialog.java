package com.dordadex.ui.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dordadex.engine.PayCallBack;
import com.dordadex.http.constant.HttpConstants;
import com.dordadex.http.engine.HttpManager;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.http.update.bean.WxPayOrderBean;
import com.dordadex.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayObtainDialog extends DialogFragment implements PayObtainCallBack, View.OnClickListener {

    /**
     * Captured in onCreateView and used by the network callbacks and by dismissAllowingStateLoss,
     * which finishes it.
     */
    private Activity activity;
    private View rootView;

    /**
     * Set by show before the view is built. amount is a whole number of fen held as a string, and
     * orderNo is what both pay requests send.
     */
    private String amount, orderNo, productName, serverName, roleName;

    private TextView tv_dialog_payobtain_layout_server_and_role, tv_dialog_payobtain_layout_paymoney;

    /**
     * Loading overlay and its icon, shown by startLoad and hidden by endLoad.
     */
    private LinearLayout fl_dialog_pay_obtain_loading;
    private ImageView iv_dialog_pay_obtain_loading;
    private Animation animation;
    private PayCallBack payCallBack;

    /**
     * The what value of the Alipay result message sent to mHandler; handleMessage does not check
     * it.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * resultStatus values that mHandler matches in the Alipay result map; any other value is
     * handled as a plain failure.
     */
    public static final String PAY_SUCCESS = "9000";
    public static final String PAY_CANCLE = "6001";
    public static final String PAY_CONNECT_ERRO = "6002";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is looked up by name at runtime. Because the dialog is not cancelable, back
        // and outside taps do not close it, so only the close button and the code paths below do.
        setStyle(DialogFragment.STYLE_NO_FRAME, CommonUtils.getStyleRes("WanGameDialogStyle"));
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // This layout and every id, animation and dimension in the class are resolved by name
        // through CommonUtils.
        rootView = inflater.inflate(CommonUtils.getLayoutRes("dialog_pay_obtain"), container, false);
        activity = getActivity();
        initView();
        return rootView;
    }

    private void initView() {

        tv_dialog_payobtain_layout_server_and_role = rootView.findViewById(CommonUtils.getWidgetRes("tv_dialog_payobtain_layout_server_and_role"));
        tv_dialog_payobtain_layout_paymoney = rootView.findViewById(CommonUtils.getWidgetRes("tv_dialog_payobtain_layout_paymoney"));

        rootView.findViewById(CommonUtils.getWidgetRes("iv_dialog_payobtain_layout_close")).setOnClickListener(this);

        rootView.findViewById(CommonUtils.getWidgetRes("tv_dialog_pay_obtain_wx")).setOnClickListener(this);

        rootView.findViewById(CommonUtils.getWidgetRes("tv_dialog_pay_obtain_ali")).setOnClickListener(this);

        fl_dialog_pay_obtain_loading = rootView.findViewById(CommonUtils.getWidgetRes("fl_dialog_pay_obtain_loading"));
        iv_dialog_pay_obtain_loading = rootView.findViewById(CommonUtils.getWidgetRes("iv_dialog_pay_obtain_loading"));
        // Loaded once here and reused by every startLoad call; the linear interpolator gives it a
        // constant speed.
        animation = AnimationUtils.loadAnimation(getActivity(), CommonUtils.getAnimRes("lodingimg_animation"));

        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);

        // 金额以分为单位，转换为元
        String money;
        try {
            // "1500" ends in 00 and takes integer division, giving "15"; "1550" gives 15.5F, so
            // "15.5", and "5" gives "0.05". Text that is not digits, or that is beyond int range
            // such as "3000000000", throws NumberFormatException.
            if (amount.endsWith("00")) {
                money = String.valueOf(Integer.valueOf(amount) / 100);
            } else {
                money = String.valueOf(Integer.valueOf(amount) / 100.0F);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            CommonUtils.showToast(activity, "金额（" + amount + "）有误");
            // closeDialog posts the close, so it runs once the dialog is added, and it still
            // finishes the host activity.
            closeDialog();
            return;
        }

        // Catches zero and negative amounts: "0" becomes "0.0" and "-100" becomes "-1", and both
        // close the dialog.
        if (Float.valueOf(money) <= 0) {
            CommonUtils.showToast(activity, "金额（" + amount + "）小于等于0");
            closeDialog();
            return;
        }

        // Reached only with a positive amount, so the labels are never filled for a rejected
        // order.
        this.tv_dialog_payobtain_layout_server_and_role.setText("【" + serverName + "】" + roleName);
        this.tv_dialog_payobtain_layout_paymoney.setText("¥ " + money);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returns early if the dialog has no window yet or the fragment is detached.
        Window window = getDialog().getWindow();
        if (window == null || getActivity() == null) {
            return;
        }

        // 设置弹窗大小
        getDialog().getWindow().setLayout(CommonUtils.getDimenResPixelSize("dp_dialog_pay_width"), CommonUtils.getDimenResPixelSize("dp_dialog_pay_height"));

        // The window is made unfocusable while CommonUtils.hideNav runs and focusable again
        // afterwards, so the dialog can still take touches and keys.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        CommonUtils.hideNav(getDialog().getWindow());
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    /**
     * super.show only commits a fragment transaction, which runs later on the main thread, so
     * these fields are set before onCreateView and initView read them.
     */
    public void show(FragmentManager manager, String amount, String orderNo, String productName,
                     String serverName, String roleName, PayCallBack payCallBack) {
        super.show(manager, "PayObtainDialog");
        this.amount = amount;
        this.orderNo = orderNo;
        this.productName = productName;
        this.serverName = serverName;
        this.roleName = roleName;
        this.payCallBack = payCallBack;
    }


    /**
     * Required by PayObtainCallBack; back presses do nothing here.
     */
    @Override
    public void backpressDialog() {

    }

    /**
     * Looks up the app label from its resource id. Any failure, such as a missing label resource,
     * logs it and returns defaultName instead.
     */
    public static synchronized String getAppName(Context context, String defaultName) {
        String appName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int labelRid = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRid);
        } catch (Exception e) {
            appName = defaultName;
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * 关闭对话框
     */
    @Override
    public void closeDialog() {
        // Posted: a dismiss from onCreateView (a bad amount) would run inside the show transaction.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Besides removing the dialog, it finishes the host activity unless it is already finishing,
     * and cancels every pending OkGo request, not only the ones this dialog started.
     */
    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        if (!activity.isFinishing()) {
            activity.finish();
        }
        OkGo.getInstance().cancelAll();
    }


    /**
     * Shows the overlay over the dialog and starts the preloaded animation; endLoad reverses both.
     */
    @Override
    public void startLoad() {
        fl_dialog_pay_obtain_loading.setVisibility(View.VISIBLE);
        iv_dialog_pay_obtain_loading.startAnimation(animation);
    }

    @Override
    public void endLoad() {
        fl_dialog_pay_obtain_loading.setVisibility(View.GONE);
        iv_dialog_pay_obtain_loading.clearAnimation();
    }

    /**
     * The ids come from runtime name lookups and are not compile-time constants, so an if-chain
     * compares them rather than a switch.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == CommonUtils.getWidgetRes("iv_dialog_payobtain_layout_close")) {
            dismissAllowingStateLoss();
        } else if (v.getId() == CommonUtils.getWidgetRes("tv_dialog_pay_obtain_wx")) {
            HttpManager.getWxPayOrder(orderNo, wxPayOrderjsonCallBack);
        } else if (v.getId() == CommonUtils.getWidgetRes("tv_dialog_pay_obtain_ali")) {
            HttpManager.getAliPayOrder(orderNo, aliPayOrderjsonCallBack);
        }
    }


    /**
     * Handles the WeChat order reply. A non-success code shows the server message and closes the
     * dialog and its activity; an empty URL reports failure and leaves the dialog open.
     */
    JsonCallback<LzyResponse<WxPayOrderBean>> wxPayOrderjsonCallBack = new JsonCallback<LzyResponse<WxPayOrderBean>>() {

        @Override
        public void onSuccess(Response<LzyResponse<WxPayOrderBean>> response) {
            LzyResponse<WxPayOrderBean> body = response.body();

            if (body.code != HttpConstants.SUCCESS_CODE) {
                CommonUtils.showToast(activity, body.message);
                closeDialog();
                return;
            }

            String urlStr = body.data.getUrl();

            if (TextUtils.isEmpty(urlStr)) {
                if (payCallBack != null) {
                    payCallBack.payFail("获取订单信息失败");
                }
                return;
            }

            // Only wx.tenpay.com pages over http or https are followed; any other URL is silently
            // ignored and the dialog stays open.
            if (urlStr.startsWith("https://wx.tenpay.com")
                    || urlStr.startsWith("http://wx.tenpay.com")) {

                CommonUtils.showToast(activity, "支付跳转中");

                try {
                    // The page is fetched with the Referer the server returned alongside the URL.
                    // The outer catch covers only errors thrown while building or starting this
                    // request, not a failed response.
                    OkGo.<String>get(urlStr).headers("Referer", body.data.getReferer()).execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String html = response.body();
                            Pattern pattern = Pattern.compile(REG);
                            Matcher matcher = pattern.matcher(html);
                            if (matcher.find()) {
                                String weixinUrl = matcher.group();
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(weixinUrl));
                                    activity.startActivity(intent);
                                    // Closes only after WeChat was launched. If no app handles the
                                    // link, a toast says WeChat is missing and the dialog stays
                                    // open; other exceptions are only logged.
                                    closeDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (e instanceof ActivityNotFoundException) {
                                        CommonUtils.showToast(activity, "未安装微信");
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    CommonUtils.showToast(activity, "支付跳转失败");
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String error, int code) {
            // Network or parse failures only report to the callback; the dialog stays open so the
            // user can try again.
            if (payCallBack != null) {
                payCallBack.payFail(error);
            }
        }
    };

    private static final String REG = "weixin://[\\w\\/\\?\\%\\&\\=]+";
    private static final String REGEX_URL = "https://api.sdk.example/Android/weixin_reg.html";

    /**
     * Handles the Alipay order reply. A non-success code shows the server message and closes, as
     * for WeChat; an empty list does nothing.
     */
    JsonCallback<LzyResponse<List<String>>> aliPayOrderjsonCallBack = new JsonCallback<LzyResponse<List<String>>>() {
        @Override
        public void onSuccess(Response<LzyResponse<List<String>>> response) {
            LzyResponse<List<String>> body = response.body();

            if (body.code != HttpConstants.SUCCESS_CODE) {
                CommonUtils.showToast(activity, body.message);
                closeDialog();
                return;
            }

            if (!body.data.isEmpty()) {

                // When Alipay is not installed, only a toast is shown and the dialog stays open.
                if (checkAliPayInstalled(activity)) {

                    // 请求支付
                    final String orderInfo = body.data.get(0);

                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(activity);
                            // payV2 blocks until the user finishes in Alipay, so it runs on this
                            // new thread and not on the main thread.
                            Map<String, String> result = alipay.payV2(orderInfo, true);

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            // Sends the result map to mHandler so it is handled on the handler's
                            // thread instead of the worker.
                            mHandler.sendMessage(msg);
                        }
                    };

                    // 在子线程中调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    CommonUtils.showToast(activity, "未安装支付宝，请安装后尝试");
                }
            }
        }

        @Override
        public void onError(String error, int code) {
            if (payCallBack != null) {
                payCallBack.payFail(error);
            }
        }
    };


    /**
     * Treats Alipay as installed when some activity resolves an ACTION_VIEW intent for the
     * alipays: scheme; a null ComponentName means none does.
     */
    private boolean checkAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> payResult = (HashMap<String, String>) msg.obj;

            // resultStatus is a string code matched against the PAY_ constants above.
            String resultStatus = payResult.get("resultStatus");

            // On success or cancel the callback is told first and the dialog, with its activity,
            // closes 1.5 seconds later. Both the report and the close are skipped when there is no
            // callback.
            if (PAY_SUCCESS.equals(resultStatus)) {
                // 支付成功
                if (payCallBack != null) {
                    payCallBack.paySuccess();
                    //  1.5s后关闭弹窗
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissAllowingStateLoss();
                        }
                    }, 1500);
                }
            } else if (PAY_CANCLE.equals(resultStatus)) {
                // 支付取消
                if (payCallBack != null) {
                    payCallBack.canclePay();
                    //  1.5s后关闭弹窗
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissAllowingStateLoss();
                        }
                    }, 1500);
                }
            } else if (PAY_CONNECT_ERRO.equals(resultStatus)) {
                // 网络错误
                if (payCallBack != null) {
                    // Network errors and other statuses only report failure; the dialog stays open
                    // for another try.
                    payCallBack.payFail("网络连接出错");
                }
            } else {
                // 支付失败
                if (payCallBack != null) {
                    payCallBack.payFail("支付异常");
                }
            }
        }
    };
}
