/*
 * A sample host screen that wires a game into the SDK. onCreate hands the activity to ClusterSdk,
 * then registers a GameListener; each of its five callbacks turns its argument into a one-line
 * summary that heard() stores in lastHeard and prints. The public login, pay, uploadRole and
 * logout methods each forward one call to ClusterSdk, with fixed role and server values. Every
 * lifecycle, activity-result and new-intent event is passed to the SDK after the framework's own
 * handling. lastHeard holds the summary of the latest callback, or is empty before the first one.
 */
package com.cybefen.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.clustersdk.bean.LoginResultBean;
import com.cybefen.clustersdk.bean.PayInfo;
import com.cybefen.clustersdk.listener.GameListener;

/** The game's screen: forwards its lifecycle to the SDK; its buttons call login, pay... */
public class ExampleGameActivity extends Activity {

    /**
     * Written by heard() on every callback and starts empty. Because it is public, a caller can
     * reset it to "" and then wait for a prefix such as "paySuccess".
     */
    public String lastHeard = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClusterSdk.onCreate(this);
        // Each callback keeps only a few fields: the slug and token of a LoginResultBean, and the
        // payState and extendInfo of a PayInfo.
        ClusterSdk.initListener(this, new GameListener() {
            @Override
            public void loginSuccess(LoginResultBean bean) {
                heard("loginSuccess slug=" + bean.getSlug() + " token=" + bean.getToken());
            }

            @Override
            public void loginFail() {
                heard("loginFail");
            }

            @Override
            public void logoutCallback(boolean isLogoutSucc) {
                heard("logoutCallback " + isLogoutSucc);
            }

            @Override
            public void paySuccess(PayInfo payInfo) {
                heard("paySuccess " + payInfo.payState + " " + payInfo.extendInfo);
            }

            @Override
            public void payFail(String message) {
                heard("payFail " + message);
            }
        });
    }

    public void login() {
        ClusterSdk.login(this);
    }

    public void pay(String cpOrderId, String price) {
        // Only the order id and the price vary per call. Product name, description, role, server,
        // extra data, notify URL and the final argument are fixed values passed by position.
        ClusterSdk.pay(this, cpOrderId, "60 gems", "60 gems", price, "role-1", "Hero", "s1", "Server 1",
                "extra", "https://game.example/notify", 1);
    }

    public void uploadRole() {
        ClusterSdk.uploadRoleInfo("Hero", "role-1");
    }

    public void logout() {
        ClusterSdk.logout(this);
    }

    /**
     * Stores, then prints with a [game] prefix, so the log shows the same text a reader of
     * lastHeard sees.
     */
    private void heard(String call) {
        lastHeard = call;
        System.out.println("[game] " + call);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ClusterSdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ClusterSdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ClusterSdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ClusterSdk.onDestroy(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ClusterSdk.onRestart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded unfiltered, whatever its request code.
        ClusterSdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running activity goes to ClusterSdk.handleIntent.
        ClusterSdk.handleIntent(intent);
    }
}
