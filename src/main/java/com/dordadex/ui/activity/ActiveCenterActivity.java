/*
 * Shows whether this install is activated and activates it if not. onCreate reads the stored
 * "Activation" flag and either shows the activated text or calls activate, which sends
 * HttpManager.uploadInfo and updates the same label from its callback. A success stores the flag
 * as true, so later openings show the activated text without a request. An error leaves the flag
 * unset, so the next opening tries again.
 */
package com.dordadex.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dordadex.http.engine.HttpManager;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.SimpleResponse;
import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.SPUtils;
import com.lzy.okgo.model.Response;

/**
 * 激活中心：显示本次安装的激活状态（"Activation"），未激活时发送激活请求并显示结果。
 */
public class ActiveCenterActivity extends Activity {

    /**
     * Key of the stored boolean; onCreate reads it and activate's success callback writes it as
     * true.
     */
    static final String KEY_ACTIVATION = "Activation";

    private TextView tvState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonUtils.getLayoutRes("activity_active_center"));
        tvState = (TextView) findViewById(CommonUtils.getWidgetRes("tv_active_center_state"));
        findViewById(CommonUtils.getWidgetRes("btn_active_center_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (SPUtils.getBoolean(this, KEY_ACTIVATION)) {
            tvState.setText("已激活");
        } else {
            activate();
        }
    }

    private void activate() {
        // Shown until one of the two callbacks replaces it.
        tvState.setText("激活中…");
        HttpManager.uploadInfo(new JsonCallback<SimpleResponse>(SimpleResponse.class) {
            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                // Saved like DordaDexEngine.uploadInfo does, so the activation is sent only once.
                SPUtils.put(getApplicationContext(), KEY_ACTIVATION, true);
                tvState.setText("已激活");
            }

            @Override
            public void onError(String message, int code) {
                tvState.setText("未激活：" + message);
            }
        });
    }
}
