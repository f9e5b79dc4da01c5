/*
 * A DialogFragment with two buttons that pass ePlatform.QQ or ePlatform.WX to the LoginListener
 * set on it; with no listener set, a tap does nothing. One instance can be reused, because show
 * and dismiss check isAdded first, so a repeated show or a stray dismiss leaves it unchanged.
 * Layout, widget ids and style are resolved by name at run time through CommonUtils.
 */
package com.cybefen.clustersdk.yyb;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordadex.utils.CommonUtils;
import com.tencent.ysdk.framework.common.ePlatform;

/**
 * YSDK 登录方式选择：QQ 或微信。
 */
public class LoginDialog extends DialogFragment {

    public static final String TAG = "YsdkLoginDialog";

    public interface LoginListener {
        void startLogin(ePlatform platform);
    }

    private LoginListener loginListener;

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the default frame; the theme is looked up by its name.
        setStyle(STYLE_NO_FRAME, CommonUtils.getStyleRes("WanGameDialogStyle"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(CommonUtils.getLayoutRes("dialog_yyb_login"), container, false);
        view.findViewById(CommonUtils.getWidgetRes("btn_yyb_login_qq")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin(ePlatform.QQ);
            }
        });
        view.findViewById(CommonUtils.getWidgetRes("btn_yyb_login_wx")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin(ePlatform.WX);
            }
        });
        return view;
    }

    private void startLogin(ePlatform platform) {
        if (loginListener != null) {
            loginListener.startLogin(platform);
        }
    }

    /**
     * The same dialog is shown again on every login; a call while it is already showing is ignored.
     */
    public void show(FragmentManager manager, String tag, boolean cancelable) {
        if (isAdded()) {
            return;
        }
        // Cancelable is set on each show, so each caller decides whether the dialog can be
        // dismissed by the user.
        setCancelable(cancelable);
        super.show(manager, tag);
    }

    /**
     * Dismissing a dialog that is not showing (e.g. a sign-in restored without it) does nothing.
     */
    @Override
    public void dismiss() {
        if (isAdded()) {
            super.dismiss();
        }
    }
}
