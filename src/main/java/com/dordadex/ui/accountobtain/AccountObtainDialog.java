/*
 * Runs a non-cancelable login and registration dialog whose pages live in a NoScrollViewPager
 * driven by AccountObtainUiOperate. The dialog passes itself to AccountObtainOperate, so each
 * request result comes back through the callback methods here. Each result becomes a toast, a page
 * change, a loading state, or closing the dialog and reporting to the UserLoginCallBack.
 * onCreateView builds the views that startLoad, endLoad and navigation rely on, and onResume then
 * sizes the window and hides the system bars. Open the dialog through show(FragmentManager,
 * UserLoginCallBack), because the result methods call userLoginCallBack without a null check.
 */
package com.dordadex.ui.accountobtain;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cybefen.clustersdk.bean.LoginResultBean;
import com.dordadex.engine.UserLoginCallBack;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.update.bean.YKRegiestResult;
import com.dordadex.ui.BaseDialogFragment;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.CommonUtils;
import com.dordadex.view.viewpager.CommonViewPagerAdapter;
import com.dordadex.view.viewpager.NoScrollViewPager;

import java.util.ArrayList;

/**
 * 整个获取用户的dialog，内部帮用户切换布局视图，并处理每个步骤对应的请求.
 */
public class AccountObtainDialog extends BaseDialogFragment implements AccountObtainCallBack {


    /**
     * closeDialog calls its onDismiss() right after dismissal, and it may stay null.
     */
    private SearchManager.OnDismissListener onDismissListener;

    public void setOnDismissListener(SearchManager.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Set only in show(FragmentManager, UserLoginCallBack); it receives the uid and token from
     * UserUtils on success, or loginFail().
     */
    private UserLoginCallBack userLoginCallBack;
    /**
     * The loading overlay and its animation are created in onCreateView, so startLoad and endLoad
     * must not run before the view exists.
     */
    private ImageView iv_dialog_account_obtain_loading;
    private LinearLayout fl_dialog_account_obtain_loading;
    private Animation animation;
    /**
     * Built in initviewpager, and every navigation callback and page change goes through it.
     */
    private AccountObtainUiOperate accountObtainUiOperate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is looked up by name through CommonUtils, as are the layout, widget, dimension
        // and animation resources below.
        setStyle(STYLE_NO_FRAME, CommonUtils.getStyleRes("WanGameDialogStyle"));
        // The back key and outside touches cannot close the dialog; within this class it is
        // dismissed only in closeDialog.
        setCancelable(false);
    }

    @Override
    public void onResume() {

        super.onResume();
        if (getDialog().getWindow() != null && getActivity() != null) {
            // The fixed width and height come from dimension resources and are applied again each
            // time the fragment resumes.
            getDialog().getWindow().setLayout(
                    CommonUtils.getDimenResPixelSize("dp_dialog_user_login_width"), CommonUtils.getDimenResPixelSize("dp_dialog_user_login_height"));
        }
        // The window is non-focusable while the navigation flags are applied and made focusable
        // again afterwards. Without the final clearFlags, the EditText fields on the pages could
        // not take focus or keyboard input.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        hideNav(getDialog());

        //隐藏导航栏

        if (getDialog() != null) {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(CommonUtils.getLayoutRes("dialog_account_obtain"), container);
        NoScrollViewPager vp_dialog_account_obtain_content = (NoScrollViewPager) view.findViewById(CommonUtils.getWidgetRes("vp_dialog_account_obtain_content"));
        fl_dialog_account_obtain_loading = (LinearLayout) view.findViewById(CommonUtils.getWidgetRes("fl_dialog_account_obtain_loading"));
        iv_dialog_account_obtain_loading = (ImageView) view.findViewById(CommonUtils.getWidgetRes("iv_dialog_account_obtain_loading"));
        // The linear interpolator keeps the loading animation at a constant rate instead of easing
        // in and out.
        animation = AnimationUtils.loadAnimation(getActivity(), CommonUtils.getAnimRes("lodingimg_animation"));
        LinearInterpolator lir = new LinearInterpolator();
        animation.setInterpolator(lir);
        initviewpager(vp_dialog_account_obtain_content);
        return view;
    }

    public void show(FragmentManager fragmentManager, UserLoginCallBack userLoginCallBack) {
        // The callback is stored after super.show, which is fine because the fragment transaction
        // commits asynchronously, before the dialog's views are built.
        super.show(fragmentManager, "AccountObtainDialog");
        this.userLoginCallBack = userLoginCallBack;
    }

    private void initviewpager(NoScrollViewPager vp_dialog_account_obtain_content) {
        // The adapter starts with an empty page list. The same adapter and pager go to
        // AccountObtainUiOperate, together with an AccountObtainOperate built on this dialog.
        ArrayList<View> viewpagers = new ArrayList<>();
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        CommonViewPagerAdapter adapter = new CommonViewPagerAdapter(viewpagers);
        vp_dialog_account_obtain_content.setAdapter(adapter);
        //构建获得用户ui功能实体类，其较为复杂，拆分UI逻辑业务
        accountObtainUiOperate = new AccountObtainUiOperate(layoutInflater, adapter, vp_dialog_account_obtain_content, new AccountObtainOperate(this), getActivity());
        //分解操作，第一步从某种方式来判断显示哪个界面 这里展示游客登录
        accountObtainUiOperate.loadLoginFirstSteps();
        // TextUtils.isEmpty covers both null and empty usernames. With no stored account a guest
        // registration starts at once; otherwise the login page is shown.
        if (TextUtils.isEmpty(UserUtils.getUsername())) {
            accountObtainUiOperate.ykRegiest();
        } else {
            accountObtainUiOperate.loadLoginFirstSteps();
        }
    }


    @Override
    public void closeDialog() {
        // Unlike dismiss(), this does not throw when the activity has already saved its instance
        // state; the listener is told afterwards.
        dismissAllowingStateLoss();
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    @Override
    public void backpressDialog() {

        // Moves the pager back one step instead of closing the dialog.
        accountObtainUiOperate.backLast();
    }

    @Override
    public void startLoad() {
        fl_dialog_account_obtain_loading.setVisibility(View.VISIBLE);
        iv_dialog_account_obtain_loading.startAnimation(animation);
    }

    @Override
    public void endLoad() {
        fl_dialog_account_obtain_loading.setVisibility(View.GONE);
        // GONE takes the overlay out of layout, and clearAnimation stops the animation so it does
        // not keep running while hidden.
        iv_dialog_account_obtain_loading.clearAnimation();
    }

    @Override
    public void forgetPwdClicBack() {
        accountObtainUiOperate.loadForgetPwdSteps();
    }

    @Override
    public void phoneLoginClickBack() {
        //手机登录界面
        accountObtainUiOperate.loadPhoneLoginSteps();

    }

    @Override
    public void userRegiestClickBack() {
        //跳到注册界面
        accountObtainUiOperate.loadUserRegiestSteps();
    }

    @Override
    public void ykRegiestClickBack() {
        //提交注册请求
        accountObtainUiOperate.ykRegiest();
    }

    @Override
    public void loginSuccess(String success) {
        // Toasts use the application context from DordaDexEngine rather than this fragment's
        // activity. UserUtils must already hold the new uid and token, because they are read after
        // closeDialog.
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), success);
        closeDialog();
        userLoginCallBack.loginSuccess(UserUtils.getUserUid(), UserUtils.getUserToken());

    }

    @Override
    public void loginFail(String fail) {
        // The dialog stays open after a failure, and the caller gets loginFail() with no reason
        // attached.
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), fail);
        userLoginCallBack.loginFail();
    }

    @Override
    public void sendSmsSuccess(String success) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), success);
    }

    @Override
    public void sendSmsFail(String fail) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), fail);
    }

    @Override
    public void resetPwdFail(String fail) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), fail);
    }

    @Override
    public void resetPwdSuccess(String success) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), success);
        // After a successful reset the pager returns to the first login page.
        accountObtainUiOperate.loadLoginFirstSteps();
    }

    @Override
    public void phoneloginsendSmsFail(String fail) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), fail);
    }

    @Override
    public void phoneloginsendSmsSuccess(String success) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), success);
    }

    @Override
    public void phoneLoginRequestFail(String fail) {
        // Same as loginFail, except the caller is told before the toast; the dialog stays open.
        userLoginCallBack.loginFail();
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), fail);
    }

    @Override
    public void phoneLoginRequestSuccess(String success) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), success);
        closeDialog();
        userLoginCallBack.loginSuccess(UserUtils.getUserUid(), UserUtils.getUserToken());
    }

    @Override
    public void phoneRegiestRequestFail(String fail) {
        // Unlike a failed login, a failed phone registration is not reported to userLoginCallBack.
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), fail);

    }

    @Override
    public void phoneRegiestRequestSuccess(String success, LoginResultBean loginResultBean) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), success);
        closeDialog();
        // Ends the same way as loginSuccess: the dialog closes, then the uid and token now stored
        // in UserUtils are reported.
        userLoginCallBack.loginSuccess(UserUtils.getUserUid(), UserUtils.getUserToken());
    }

    @Override
    public void userRegiestRequestFail(String fail) {
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), fail);
    }

    @Override
    public void userRegiestRequestSuccess(String success, LoginResultBean bean, String password) {
        // The dialog stays open on a tip page with the new account and the entered password, while
        // the caller is told of the login right away.
        accountObtainUiOperate.registerSuccessTipStep(new YKRegiestResult(bean.getAccount(), password));
        userLoginCallBack.loginSuccess(UserUtils.getUserUid(), UserUtils.getUserToken());
    }

    @Override
    public void gotoRestPwd(String account, String password) {
    }

    @Override
    public void YkRegiestRequestSuccess(YKRegiestResult result) {
        //注册游客账号成功，进入跳转游客步骤
        accountObtainUiOperate.YKRegiestSteps(result);

    }

    @Override
    public void YkRegiestRequestFail(String fail) {
        //注册游客账号失败
        if (TextUtils.isEmpty(UserUtils.getUsername())) {
            accountObtainUiOperate.loadLoginFirstSteps();
        }
        CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), fail);
    }

    @Override
    public Dialog dialog() {
        // Like getDialog(), this returns null before the dialog is created or after it is
        // destroyed.
        return getDialog();
    }

    @Override
    public Activity activity() {
        // Null while the fragment is not attached to an activity.
        return getActivity();
    }


    /**
     * 隐藏虚拟按键，并且全屏
     */
    private void hideNav(final Dialog dialog) {
        if (dialog != null) {
            // The system clears HIDE_NAVIGATION alone on the next user touch, so the listener
            // below re-applies the flags whenever visibility changes.
            dialog.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            dialog.getWindow()
                    .getDecorView()
                    .setOnSystemUiVisibilityChangeListener(
                            new View.OnSystemUiVisibilityChangeListener() {
                                @Override
                                public void onSystemUiVisibilityChange(int visibility) {
                                    int uiInvisible = 0x0000;
                                    // From KitKat on, IMMERSIVE_STICKY lets bars that are swiped
                                    // in hide again by themselves. Older versions add LOW_PROFILE
                                    // instead, which dims any system UI still shown.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        uiInvisible = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                                View.SYSTEM_UI_FLAG_FULLSCREEN;
                                    } else {
                                        uiInvisible = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                                View.SYSTEM_UI_FLAG_LOW_PROFILE;
                                    }
                                    dialog.getWindow().getDecorView()
                                            .setSystemUiVisibility(uiInvisible);
                                }
                            });
        }
    }
}
