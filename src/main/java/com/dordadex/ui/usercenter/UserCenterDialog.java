package com.dordadex.ui.usercenter;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.callback.ReloadCallback;
import com.dordadex.ui.BaseDialogFragment;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.CommonUtils;
import com.dordadex.view.viewpager.CommonViewPagerAdapter;
import com.dordadex.view.viewpager.NoScrollViewPager;

import java.util.ArrayList;

/**
 * 个人中心dialog，内部切换各个页面（主页面、修改密码、绑定手机、礼包等），并显示每个请求的结果。
 * Closing it also finishes the activity that hosts it.
 */
public class UserCenterDialog extends BaseDialogFragment implements UserCenterCallBack {

    private boolean giftPage;
    /** True while the change-phone page is the bind page in use, false for a first binding. */
    private boolean changingPhone;
    private UserCenterUiOperate userCenterUiOperate;
    private LinearLayout ll_dialog_user_center_loading;
    private ImageView iv_dialog_user_center_loading;
    private TextView tv_dialog_user_center_empty;
    private Button btn_dialog_user_center_reload;
    private Animation animation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside touches do not dismiss it; the pages' close buttons do.
        setStyle(STYLE_NO_FRAME, CommonUtils.getStyleRes("WanGameDialogStyle"));
        setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        getDialog().getWindow().setLayout(CommonUtils.getDimenResPixelSize("dp_dialog_user_login_width"),
                CommonUtils.getDimenResPixelSize("dp_dialog_user_login_height"));
        // Not focusable while the navigation bar is hidden, then focusable again for the inputs.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        CommonUtils.hideNav(getDialog().getWindow());
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(CommonUtils.getLayoutRes("dialog_user_center"), container, false);
        NoScrollViewPager pager = (NoScrollViewPager) view.findViewById(CommonUtils.getWidgetRes("vp_dialog_user_center_content"));
        ll_dialog_user_center_loading = (LinearLayout) view.findViewById(CommonUtils.getWidgetRes("ll_dialog_user_center_loading"));
        iv_dialog_user_center_loading = (ImageView) view.findViewById(CommonUtils.getWidgetRes("iv_dialog_user_center_loading"));
        tv_dialog_user_center_empty = (TextView) view.findViewById(CommonUtils.getWidgetRes("tv_dialog_user_center_empty"));
        btn_dialog_user_center_reload = (Button) view.findViewById(CommonUtils.getWidgetRes("btn_dialog_user_center_reload"));
        animation = AnimationUtils.loadAnimation(getActivity(), CommonUtils.getAnimRes("lodingimg_animation"));
        animation.setInterpolator(new LinearInterpolator());

        CommonViewPagerAdapter adapter = new CommonViewPagerAdapter(new ArrayList<View>());
        pager.setAdapter(adapter);
        userCenterUiOperate = new UserCenterUiOperate(inflater, adapter, pager, new UserCenterOperate(this));
        if (giftPage) {
            userCenterUiOperate.loadGiftPackageSteps();
        } else {
            userCenterUiOperate.loadCenterFirstSteps();
        }
        return view;
    }

    /**
     * @param giftPage true opens the gift list, false the main user-center page.
     */
    public void show(FragmentManager fragmentManager, boolean giftPage) {
        // show only schedules the transaction, so the field is set before onCreateView reads it.
        super.show(fragmentManager, "UserCenterDialog");
        this.giftPage = giftPage;
    }

    @Override
    public void closeDialog() {
        Activity activity = getActivity();
        dismissAllowingStateLoss();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void startupdateAccount() {
        userCenterUiOperate.loadUpdateAccountSteps();
    }

    @Override
    public void startbindUserPhone() {
        changingPhone = false;
        userCenterUiOperate.loadBindUserPhoneSteps();
    }

    @Override
    public void startbindNewPhone() {
        changingPhone = true;
        userCenterUiOperate.loadBindNewPhoneSteps();
    }

    @Override
    public void startlogout() {
        userCenterUiOperate.loadLogoutSteps();
    }

    /**
     * Logs the current account out (the game is told through the logout listeners) and opens the
     * account dialog.
     */
    @Override
    public void changeUser() {
        closeDialog();
        DordaDexEngine.getEngineInstance().sdklogout();
        DordaDexEngine.getEngineInstance().startLoginStep();
    }

    @Override
    public void startModifPwd() {
        userCenterUiOperate.loadModifPwdSteps();
    }

    @Override
    public void startRealName() {
        userCenterUiOperate.loadRealNameCertify();
    }

    @Override
    public void startLoad() {
        ll_dialog_user_center_loading.setVisibility(View.VISIBLE);
        iv_dialog_user_center_loading.startAnimation(animation);
    }

    @Override
    public void endLoad() {
        ll_dialog_user_center_loading.setVisibility(View.GONE);
        iv_dialog_user_center_loading.clearAnimation();
    }

    private void toast(String message) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), message);
    }

    @Override
    public void updateAccountsendSmsFail(String fail) {
        toast(fail);
    }

    @Override
    public void updateAccountsendSmsSuccess(String success) {
        toast(success);
    }

    @Override
    public void updateAccoutRequestFail(String fail) {
        toast(fail);
    }

    /**
     * The guest account is now a named account. UserCenterOperate marks it upgraded right after
     * this call, so the return to the main page (which hides the upgrade entry) is posted.
     */
    @Override
    public void updateAccoutRequestSuccess(String success) {
        toast(success);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                userCenterUiOperate.backLast();
            }
        });
    }

    @Override
    public void modifPwdRequestFail(String fail) {
        toast(fail);
    }

    @Override
    public void modifPwdRequestSuccess(String success) {
        toast(success);
        userCenterUiOperate.backLast();
    }

    @Override
    public void bindPhoneGetSmsFail(String fail) {
        toast(fail);
    }

    @Override
    public void bindPhoneGetSmsSuccess(String success) {
        toast(success);
    }

    @Override
    public void bindPhoneRequestFail(String fail) {
        toast(fail);
    }

    /**
     * A first binding goes on to the gift code page through UserCenterUiOperate's own callback;
     * a changed phone goes back to the main page.
     */
    @Override
    public void bindPhoneRequestSuccess(String success) {
        toast(success);
        if (changingPhone) {
            userCenterUiOperate.backLast();
        }
    }

    @Override
    public void modifyPhoneGetOldPhoneSmsFail(String fail) {
        toast(fail);
    }

    @Override
    public void modifyPhoneGetOldPhoneSmsSuccess(String success) {
        toast(success);
    }

    @Override
    public void modifyPhoneGetNewPhoneSmsFail(String fail) {
        toast(fail);
    }

    @Override
    public void modifyPhoneGetNewPhoneSmsSuccess(String success) {
        toast(success);
    }

    /**
     * The server has ended the session: the dialog closes and the local state is cleared, which
     * tells the game through the logout listeners.
     */
    @Override
    public void logOutRequestSuccess(String success) {
        toast(success);
        closeDialog();
        UserUtils.logout(true);
    }

    @Override
    public void logOutRequestFail(String fail) {
        toast(fail);
    }

    @Override
    public void showEmptyView(String text) {
        tv_dialog_user_center_empty.setText(text);
        tv_dialog_user_center_empty.setVisibility(View.VISIBLE);
    }

    @Override
    public void reload(final ReloadCallback callback) {
        btn_dialog_user_center_reload.setVisibility(View.VISIBLE);
        btn_dialog_user_center_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_dialog_user_center_reload.setVisibility(View.GONE);
                callback.reload();
            }
        });
    }
}
