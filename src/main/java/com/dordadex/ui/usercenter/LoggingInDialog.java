/*
 * Shows a dialog that can't be cancelled, with the username, a "logging in" text and a
 * switch-account button. The caller passes the name and listener through show, which stores them
 * before handing the dialog to the FragmentManager under the tag "LoggingInDialog". onCreateView
 * then reads them to fill the text and wire the button.
 */
package com.dordadex.ui.usercenter;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordadex.utils.CommonUtils;

/**
 * 自动登录时显示的"正在登录"提示，可切换账号。
 */
public class LoggingInDialog extends DialogFragment {

    public interface SwitchAccountListener {
        void switchAccount();
    }

    /**
     * Kept only in fields, not in fragment arguments; a null name shows just the status text.
     */
    private String username;
    private SwitchAccountListener switchAccountListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, CommonUtils.getStyleRes("WanGameDialogStyle"));
        // Only the login result or the switch button closes it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(CommonUtils.getLayoutRes("dialog_logging_in"), container, false);
        TextView tvUser = (TextView) view.findViewById(CommonUtils.getWidgetRes("tv_dialog_logging_in_user"));
        tvUser.setText((username == null ? "" : username) + " 正在登录…");
        view.findViewById(CommonUtils.getWidgetRes("btn_dialog_logging_in_switch")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the button does nothing, and this click does not dismiss the
                // dialog itself.
                if (switchAccountListener != null) {
                    switchAccountListener.switchAccount();
                }
            }
        });
        return view;
    }

    public void show(FragmentManager manager, String username, SwitchAccountListener switchAccountListener) {
        this.username = username;
        this.switchAccountListener = switchAccountListener;
        super.show(manager, "LoggingInDialog");
    }
}
