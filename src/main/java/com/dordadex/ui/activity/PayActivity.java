/*
 * Opens a payment dialog from five order strings. startPay puts the strings into intent extras,
 * and onCreate reads them back and hands them, with the statically stored callback, to
 * PayObtainDialog. Call setPayCallBack before the activity is created, or the dialog receives
 * whatever callback was stored before, which may be null.
 */
package com.dordadex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dordadex.engine.PayCallBack;
import com.dordadex.ui.pay.PayObtainDialog;

public class PayActivity extends Activity {
    private static final String KEY_PRICE = "price";
    private static final String KEY_TRADE_NO = "trade_no";
    private static final String KEY_PROPS_NAME = "props_name";
    private static final String KEY_SERVER_NAME = "server_name";
    private static final String KEY_ROLE_NAME = "role_name";
    /**
     * Static, so one value is shared by every PayActivity instance. The last call to
     * setPayCallBack wins, and the value stays until it is replaced.
     */
    private static PayCallBack sPayCallBack;

    /**
     * Every order value travels as a string. The price is not parsed or checked here.
     */
    public static void startPay(Activity context, String price, String trade_no, String props_name, String server_name, String role_name) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(KEY_PRICE, price);
        intent.putExtra(KEY_TRADE_NO, trade_no);
        intent.putExtra(KEY_PROPS_NAME, props_name);
        intent.putExtra(KEY_SERVER_NAME, server_name);
        intent.putExtra(KEY_ROLE_NAME, role_name);
        context.startActivity(intent);
    }

    public static void setPayCallBack(PayCallBack payCallBackListener) {
        sPayCallBack = payCallBackListener;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // getStringExtra returns null for any key that was not set, for example when the activity
        // is started without startPay. Such nulls go to the dialog unchanged.
        String price = intent.getStringExtra(KEY_PRICE);
        String trade_no = intent.getStringExtra(KEY_TRADE_NO);
        String props_name = intent.getStringExtra(KEY_PROPS_NAME);
        String server_name = intent.getStringExtra(KEY_SERVER_NAME);
        String role_name = intent.getStringExtra(KEY_ROLE_NAME);

        PayObtainDialog payObtainDialog = new PayObtainDialog();
        payObtainDialog.show(getFragmentManager(), price, trade_no, props_name, server_name, role_name, sPayCallBack);
    }
}
