/*
 * Runs a multi-page user-center dialog by building each page on first use inside a shared
 * ViewPager adapter and then switching the no-swipe pager to it. Each load method checks whether
 * its page View is already in the adapter's list. On the first call it inflates the page, appends
 * it, hands the list back, finds widgets by resource names resolved through CommonUtils and wires
 * click listeners; later calls only switch pages. Click listeners read the widget text and pass it
 * to UserCenterOperate for requests, closing and flow changes, and its success callbacks come back
 * into the load methods here.
 */
package com.dordadex.ui.usercenter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordadex.engine.DordaDexEngine;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.CommonUtils;
import com.dordadex.view.GetYzmButtonView;
import com.dordadex.view.viewpager.CommonViewPagerAdapter;
import com.dordadex.view.viewpager.NoScrollViewPager;

import java.util.List;

/**
 * 类名称：UserCenterUiOperate
 * 类描述：主要用来保存View相关操作及跳转。
 */
class UserCenterUiOperate {

    /**
     * Inflates every page; each page is inflated with a null parent.
     */
    private LayoutInflater mInflater;
    /**
     * Holds the page list that all load methods read, append to and search to find the index to
     * show.
     */
    private CommonViewPagerAdapter commonViewPagerAdapter;
    /**
     * Switched only through setCurrentItem, so page changes come from these load methods and not
     * from swiping.
     */
    private NoScrollViewPager noScrollViewPager;
    /**
     * Receives every request, close and flow-start call made by the listeners and load methods.
     */
    private UserCenterOperate userCenterOperate;

    /**
     * Page roots stay null until their load method first runs; after that each one is both the
     * cached page and the key checked against the adapter's list.
     */
    private View layout_dialog_viewpager_usercenter;
    private View layout_dialog_viewpager_louout_tips;
    private View layout_dialog_viewpager_updateaccount;
    private View layout_dialog_viewpager_modifpwd;
    private View layout_dialog_viewpager_bindphone;
    private View layout_dialog_viewpager_bindphone_success;
    private View layout_dialog_viewpager_gift_package;
    private View layout_dialog_viewpager_bind_new_phone;

    /**
     * Main-page widgets, assigned in loadCenterFirstSteps; they must exist before its refresh
     * step, which is why that refresh runs after the inflate block.
     */
    private TextView tv_dialog_user_account_bind_or_modify_phone;
    private TextView tv_dialog_user_account_bind_or_modify_phone_state;
    private TextView tv_dialog_user_account_obtain_reward;
    private TextView tv_dialog_user_account_modify_password;
    private TextView tv_dialog_user_account_update_account;

    /**
     * Password-change inputs, read only when that page's submit button is clicked.
     */
    private EditText et_dialog_resetpwdlayout_input_newpwdagin;
    private EditText et_dialog_modifpwdlayout_input_newpwd;
    private EditText et_dialog_modifpwdlayout_input_oldpwd;

    /**
     * Guest-upgrade inputs and its code button; the button's listener reaches back to the field
     * gbv_dialog_updatesmslayout_getsmscode to pass it into the request.
     */
    private EditText et_dialog_accountupdatelayout_input_account;
    private EditText et_dialog_accountupdatelayout_input_newpwd;
    private EditText et_dialog_updatesmslayout_input_smscode;
    private GetYzmButtonView gbv_dialog_updatesmslayout_getsmscode;

    //没绑定手机
    private EditText et_dialog_bindphonelayout_input_phone;
    /**
     * The click listener for this code button is onbindPhoneGetSmsClick, which reads the phone
     * field above at click time.
     */
    private GetYzmButtonView gbv_dialog_bindphonelayout_getsmscode;
    private EditText et_dialog_bindphonelayout_input_smscode;

    //已绑定手机 修改手机
    private EditText et_dialog_bind_new_phone_layout_input_phone;
    /**
     * Phone-change page has two code buttons: one for the stored phone and one for the number
     * typed in the new-phone field.
     */
    private EditText et_dialog_bind_phone_layout_input_old_phone_smscode;
    private GetYzmButtonView gbv_dialog_bind_phone_layout_get_old_phone_smscode;
    private EditText et_dialog_bind_phone_layout_input_new_phone_smscode;
    private GetYzmButtonView gbv_dialog_bind_phone_layout_get_new_phone_smscode;

    /**
     * Real-name page root and inputs, plus the main-page entry that is disabled once verified.
     */
    private View layout_dialog_viewpager_real_name_certify;
    private TextView tv_dialog_user_account_real_name;
    private EditText et_dialog_certify_input_id_num;
    private EditText et_dialog_certify_input_real_name;

    /**
     * Stores the collaborators only; no page exists until a load method is called.
     */
    UserCenterUiOperate(LayoutInflater mInflater, CommonViewPagerAdapter commonViewPagerAdapter, NoScrollViewPager noScrollViewPager, UserCenterOperate userCenterOperate) {
        this.mInflater = mInflater;
        this.commonViewPagerAdapter = commonViewPagerAdapter;
        this.noScrollViewPager = noScrollViewPager;
        this.userCenterOperate = userCenterOperate;
    }

    /**
     * Going back re-runs the main-page load, which refreshes its labels from UserUtils as well as
     * switching pages.
     */
    void backLast(){
        loadCenterFirstSteps();
    }


    /**
     * 个人中心主页面
     */
    void loadCenterFirstSteps() {
        List<View> datas = commonViewPagerAdapter.getDatas();
        // On the first call the field is null and the list has no null entry, so contains returns
        // false and the page is built; afterwards the same View instance is found and building is
        // skipped.
        if (!datas.contains(layout_dialog_viewpager_usercenter)) {
            layout_dialog_viewpager_usercenter = mInflater.inflate(CommonUtils.getLayoutRes("layout_dialog_viewpager_usercenter"), null);
            datas.add(layout_dialog_viewpager_usercenter);
            // The list is handed back after each append and before setCurrentItem below looks the
            // new page up by index.
            commonViewPagerAdapter.setDatas(datas);

            layout_dialog_viewpager_usercenter.findViewById(CommonUtils.getWidgetRes("iv_dialog_usercenterlayout_close")).setOnClickListener(onUserCenterViewClick);
            tv_dialog_user_account_bind_or_modify_phone = (TextView) layout_dialog_viewpager_usercenter.findViewById(CommonUtils.getWidgetRes("tv_dialog_user_account_bind_or_modify_phone"));
            tv_dialog_user_account_bind_or_modify_phone.setOnClickListener(onUserCenterViewClick);

            tv_dialog_user_account_bind_or_modify_phone_state = (TextView) layout_dialog_viewpager_usercenter.findViewById(CommonUtils.getWidgetRes("tv_dialog_user_account_bind_or_modify_phone_state"));
            tv_dialog_user_account_obtain_reward = (TextView) layout_dialog_viewpager_usercenter.findViewById(CommonUtils.getWidgetRes("tv_dialog_user_account_obtain_reward"));
            tv_dialog_user_account_modify_password = (TextView) layout_dialog_viewpager_usercenter.findViewById(CommonUtils.getWidgetRes("tv_dialog_user_account_modify_password"));
            tv_dialog_user_account_modify_password.setOnClickListener(onUserCenterViewClick);

            tv_dialog_user_account_real_name = (TextView) layout_dialog_viewpager_usercenter.findViewById(CommonUtils.getWidgetRes("tv_dialog_user_account_real_name"));
            tv_dialog_user_account_real_name.setOnClickListener(onUserCenterViewClick);

            layout_dialog_viewpager_usercenter.findViewById(CommonUtils.getWidgetRes("tv_dialog_user_account_logout")).setOnClickListener(onUserCenterViewClick);
            layout_dialog_viewpager_usercenter.findViewById(CommonUtils.getWidgetRes("tv_dialog_user_account_change_user")).setOnClickListener(onUserCenterViewClick);
            tv_dialog_user_account_update_account = (TextView) layout_dialog_viewpager_usercenter.findViewById(CommonUtils.getWidgetRes("tv_dialog_user_account_update_account"));
            tv_dialog_user_account_update_account.setOnClickListener(onUserCenterViewClick);
        }
        // The phone state is read again on every visit, so after a bind or change the labels
        // update when the flow returns here. An empty phone shows the bind texts; a stored phone
        // shows the modify texts.
        tv_dialog_user_account_bind_or_modify_phone.setText(TextUtils.isEmpty(UserUtils.getUserPhone()) ? "立即绑定" : "立即修改");
        tv_dialog_user_account_bind_or_modify_phone_state.setText(TextUtils.isEmpty(UserUtils.getUserPhone()) ? "手机绑定" : "修改手机号");
        // INVISIBLE rather than GONE keeps the reward label's space in the layout when a phone is
        // already bound.
        tv_dialog_user_account_obtain_reward.setVisibility(TextUtils.isEmpty(UserUtils.getUserPhone()) ? View.VISIBLE : View.INVISIBLE);
        // Selected only for a non-guest with a bound phone, which matches the two checks the click
        // handler makes before opening the password page.
        tv_dialog_user_account_modify_password.setSelected(!TextUtils.isEmpty(UserUtils.getUserPhone()) && !UserUtils.isYk());

        // Disabling the entry when verified stops the certify page from being opened again;
        // onRealNameViewClick sets this state before returning here.
        tv_dialog_user_account_real_name.setText(UserUtils.getVerifyState() ? "已实名" : "立即实名");
        tv_dialog_user_account_real_name.setEnabled(!UserUtils.getVerifyState());
        // Only a guest account can be upgraded, so the entry goes once the upgrade is done.
        tv_dialog_user_account_update_account.setVisibility(UserUtils.isYk() ? View.VISIBLE : View.GONE);

        // Indexes depend on the order pages were first visited, because each is appended on first
        // use. For example, main then logout gives main index 0 and logout index 1, while main,
        // gift, then logout puts logout at 2.
        noScrollViewPager.setCurrentItem(datas.indexOf(layout_dialog_viewpager_usercenter));
    }

    /**
     * 退出提示
     */
    void loadLogoutSteps() {
        List<View> datas = commonViewPagerAdapter.getDatas();
        // All four buttons share onLogoutViewClick, which tells them apart by view id.
        if (!datas.contains(layout_dialog_viewpager_louout_tips)) {
            layout_dialog_viewpager_louout_tips = mInflater.inflate(CommonUtils.getLayoutRes("layout_dialog_viewpager_louout_tips"), null);
            datas.add(layout_dialog_viewpager_louout_tips);
            commonViewPagerAdapter.setDatas(datas);

            layout_dialog_viewpager_louout_tips.findViewById(CommonUtils.getWidgetRes("iv_dialog_logout_layout_back")).setOnClickListener(onLogoutViewClick);
            layout_dialog_viewpager_louout_tips.findViewById(CommonUtils.getWidgetRes("iv_dialog_logout_layout_close")).setOnClickListener(onLogoutViewClick);
            layout_dialog_viewpager_louout_tips.findViewById(CommonUtils.getWidgetRes("btn_dialog_logout_layout_confim")).setOnClickListener(onLogoutViewClick);
            layout_dialog_viewpager_louout_tips.findViewById(CommonUtils.getWidgetRes("btn_dialog_logout_layout_cancle")).setOnClickListener(onLogoutViewClick);

        }
        noScrollViewPager.setCurrentItem(datas.indexOf(layout_dialog_viewpager_louout_tips));
    }

    /**
     * 游客账号升级
     */
    void loadUpdateAccountSteps() {
        List<View> datas = commonViewPagerAdapter.getDatas();
        if (!datas.contains(layout_dialog_viewpager_updateaccount)) {
            layout_dialog_viewpager_updateaccount = mInflater.inflate(CommonUtils.getLayoutRes("layout_dialog_viewpager_updateaccount"),
                    null);
            datas.add(layout_dialog_viewpager_updateaccount);
            commonViewPagerAdapter.setDatas(datas);

            et_dialog_accountupdatelayout_input_account = (EditText) layout_dialog_viewpager_updateaccount
                    .findViewById(CommonUtils.getWidgetRes("et_dialog_accountupdatelayout_input_account"));
            et_dialog_accountupdatelayout_input_newpwd = (EditText) layout_dialog_viewpager_updateaccount
                    .findViewById(CommonUtils.getWidgetRes("et_dialog_accountupdatelayout_input_newpwd"));
            et_dialog_updatesmslayout_input_smscode = (EditText) layout_dialog_viewpager_updateaccount
                    .findViewById(CommonUtils.getWidgetRes("et_dialog_updatesmslayout_input_smscode"));
            gbv_dialog_updatesmslayout_getsmscode = (GetYzmButtonView) layout_dialog_viewpager_updateaccount
                    .findViewById(CommonUtils.getWidgetRes("gbv_dialog_updatesmslayout_getsmscode"));
            // This code button's listener sends the stored account and phone from UserUtils, not
            // any text typed on this page.
            gbv_dialog_updatesmslayout_getsmscode.setGetYZMClickListener(getYZMClickListener);

            layout_dialog_viewpager_updateaccount.findViewById(CommonUtils.getWidgetRes("iv_dialog_accountupdate_layout_back"))
                    .setOnClickListener(onUpdateaccountViewClick);
            layout_dialog_viewpager_updateaccount.findViewById(CommonUtils.getWidgetRes("iv_dialog_regiest_layout_close"))
                    .setOnClickListener(onUpdateaccountViewClick);
            layout_dialog_viewpager_updateaccount.findViewById(CommonUtils.getWidgetRes("btn_dialog_accountupdatelayout_update"))
                    .setOnClickListener(onUpdateaccountViewClick);

        }
        noScrollViewPager.setCurrentItem(datas.indexOf(layout_dialog_viewpager_updateaccount));
    }

    /**
     * 修改密码
     */
    void loadModifPwdSteps() {
        List<View> datas = commonViewPagerAdapter.getDatas();
        // No listener here fetches data; the three inputs are only read when the update button is
        // clicked.
        if (!datas.contains(layout_dialog_viewpager_modifpwd)) {
            layout_dialog_viewpager_modifpwd = mInflater.inflate(CommonUtils.getLayoutRes("layout_dialog_viewpager_modifpwd"),
                    null);
            datas.add(layout_dialog_viewpager_modifpwd);
            commonViewPagerAdapter.setDatas(datas);
            et_dialog_modifpwdlayout_input_oldpwd = (EditText) layout_dialog_viewpager_modifpwd
                    .findViewById(CommonUtils.getWidgetRes("et_dialog_modifpwdlayout_input_oldpwd"));
            et_dialog_modifpwdlayout_input_newpwd = (EditText) layout_dialog_viewpager_modifpwd
                    .findViewById(CommonUtils.getWidgetRes("et_dialog_modifpwdlayout_input_newpwd"));
            et_dialog_resetpwdlayout_input_newpwdagin = (EditText) layout_dialog_viewpager_modifpwd
                    .findViewById(CommonUtils.getWidgetRes("et_dialog_resetpwdlayout_input_newpwdagin"));
            layout_dialog_viewpager_modifpwd.findViewById(CommonUtils.getWidgetRes("iv_dialog_modifpwd_layout_back"))
                    .setOnClickListener(onModifPwdViewClick);
            layout_dialog_viewpager_modifpwd.findViewById(CommonUtils.getWidgetRes("iv_dialog_modifpwd_layout_close"))
                    .setOnClickListener(onModifPwdViewClick);
            layout_dialog_viewpager_modifpwd.findViewById(CommonUtils.getWidgetRes("btn_dialog_modifpwdlayout_update"))
                    .setOnClickListener(onModifPwdViewClick);
        }
        noScrollViewPager.setCurrentItem(datas.indexOf(layout_dialog_viewpager_modifpwd));
    }

    /**
     * 绑定手机
     */
    void loadBindUserPhoneSteps() {
        List<View> datas = commonViewPagerAdapter.getDatas();
        // This page is used when no phone is stored; the main-page click handler sends users with
        // a phone to the change-phone page instead.
        if (!datas.contains(layout_dialog_viewpager_bindphone)) {
            layout_dialog_viewpager_bindphone = mInflater.inflate(CommonUtils.getLayoutRes("layout_dialog_viewpager_bindphone"),
                    null);
            datas.add(layout_dialog_viewpager_bindphone);
            commonViewPagerAdapter.setDatas(datas);
            et_dialog_bindphonelayout_input_phone = (EditText) layout_dialog_viewpager_bindphone
                    .findViewById(CommonUtils.getWidgetRes("et_dialog_bindphonelayout_input_phone"));
            et_dialog_bindphonelayout_input_smscode = (EditText) layout_dialog_viewpager_bindphone
                    .findViewById(CommonUtils.getWidgetRes("et_dialog_bindphonelayout_input_smscode"));
            gbv_dialog_bindphonelayout_getsmscode = (GetYzmButtonView) layout_dialog_viewpager_bindphone
                    .findViewById(CommonUtils.getWidgetRes("gbv_dialog_bindphonelayout_getsmscode"));
            // The phone field is read when the code button is clicked, so the number typed by then
            // is the one sent.
            gbv_dialog_bindphonelayout_getsmscode.setGetYZMClickListener(onbindPhoneGetSmsClick);
            layout_dialog_viewpager_bindphone.findViewById(CommonUtils.getWidgetRes("iv_dialog_bindphone_layout_back")).setOnClickListener(onBindPhoneViewClick);
            layout_dialog_viewpager_bindphone.findViewById(CommonUtils.getWidgetRes("iv_dialog_bindphone_layout_close")).setOnClickListener(onBindPhoneViewClick);
            layout_dialog_viewpager_bindphone.findViewById(CommonUtils.getWidgetRes("btn_dialog_bindphonelayout_bindphone")).setOnClickListener(onBindPhoneViewClick);

        }
        noScrollViewPager.setCurrentItem(datas.indexOf(layout_dialog_viewpager_bindphone));
    }

    /**
     * 绑定手机或者修改手机号成功后的获取礼包码
     */
    void loadBindPhoneSuccessGetGiftPackageCodeSteps() {
        List<View> datas = commonViewPagerAdapter.getDatas();
        // Reached through the bind-success callback in onBindPhoneViewClick.
        if (!datas.contains(layout_dialog_viewpager_bindphone_success)) {
            layout_dialog_viewpager_bindphone_success = mInflater.inflate(
                    CommonUtils.getLayoutRes("layout_dialog_viewpager_bindphone_success"), null);
            datas.add(layout_dialog_viewpager_bindphone_success);
            commonViewPagerAdapter.setDatas(datas);

            // The code label stays local; only the request below writes to it.
            TextView tvGiftPackageCode = (TextView) layout_dialog_viewpager_bindphone_success
                    .findViewById(CommonUtils.getWidgetRes("tv_dialog_bindphone_success_layout_gift_package_code"));

            // This page wires only a close action and has no back button.
            layout_dialog_viewpager_bindphone_success.findViewById(CommonUtils.getWidgetRes("iv_dialog_bindphone_success_layout_close"))
                    .setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    userCenterOperate.closeDialog();
                                }
                            });
            // The gift-code request is made only when the page is first built, so showing it again
            // later does not send a new request.
            userCenterOperate.bindPhoneObtainGiftPackageRequest(tvGiftPackageCode, (Button) layout_dialog_viewpager_bindphone_success
                    .findViewById(CommonUtils.getWidgetRes("btn_dialog_bindphone_success_layout_get_gift_package")));
        }
        noScrollViewPager.setCurrentItem(datas.indexOf(layout_dialog_viewpager_bindphone_success));
    }

    /**
     * 修改手机号
     */
    void loadBindNewPhoneSteps() {
        List<View> datas = commonViewPagerAdapter.getDatas();
        // Reached from the main page only when a phone is already stored.
        if (!datas.contains(layout_dialog_viewpager_bind_new_phone)) {
            layout_dialog_viewpager_bind_new_phone = mInflater.inflate(CommonUtils.getLayoutRes("layout_dialog_viewpager_bind_new_phone"),
                    null);
            datas.add(layout_dialog_viewpager_bind_new_phone);
            commonViewPagerAdapter.setDatas(datas);

            // No casts are needed because findViewById infers the target type.
            et_dialog_bind_phone_layout_input_old_phone_smscode = layout_dialog_viewpager_bind_new_phone.findViewById(CommonUtils.getWidgetRes("et_dialog_bind_phone_layout_input_old_phone_smscode"));
            et_dialog_bind_new_phone_layout_input_phone = layout_dialog_viewpager_bind_new_phone.findViewById(CommonUtils.getWidgetRes("et_dialog_bind_new_phone_layout_input_phone"));
            et_dialog_bind_phone_layout_input_new_phone_smscode = layout_dialog_viewpager_bind_new_phone.findViewById(CommonUtils.getWidgetRes("et_dialog_bind_phone_layout_input_new_phone_smscode"));

            gbv_dialog_bind_phone_layout_get_old_phone_smscode = layout_dialog_viewpager_bind_new_phone.findViewById(CommonUtils.getWidgetRes("gbv_dialog_bind_phone_layout_get_old_phone_smscode"));
            gbv_dialog_bind_phone_layout_get_old_phone_smscode.setGetYZMClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old-phone code goes to the number stored in UserUtils, not to any typed
                    // text.
                    userCenterOperate.oldPhoneGetSmsCodeRequest(UserUtils.getUserPhone(), gbv_dialog_bind_phone_layout_get_old_phone_smscode);
                }
            });

            gbv_dialog_bind_phone_layout_get_new_phone_smscode = layout_dialog_viewpager_bind_new_phone.findViewById(CommonUtils.getWidgetRes("gbv_dialog_bind_phone_layout_get_new_phone_smscode"));
            gbv_dialog_bind_phone_layout_get_new_phone_smscode.setGetYZMClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new number is taken from its field at click time, so it must be typed
                    // before the code is asked for.
                    userCenterOperate.newPhoneGetSmsCodeRequest(CommonUtils.getEditText(et_dialog_bind_new_phone_layout_input_phone), gbv_dialog_bind_phone_layout_get_new_phone_smscode);
                }
            });

            // Only back and confirm are wired on this page; no close button is bound.
            layout_dialog_viewpager_bind_new_phone.findViewById(CommonUtils.getWidgetRes("iv_dialog_bind_new_phone_layout_back")).setOnClickListener(onBindNewPhoneViewClick);
            layout_dialog_viewpager_bind_new_phone.findViewById(CommonUtils.getWidgetRes("btn_dialog_bind_new_phone_layout_confirm")).setOnClickListener(onBindNewPhoneViewClick);
        }
        noScrollViewPager.setCurrentItem(datas.indexOf(layout_dialog_viewpager_bind_new_phone));
    }

    /**
     * 礼包中心
     */
    void loadGiftPackageSteps() {
        List<View> datas = commonViewPagerAdapter.getDatas();
        // Reached through UserCenterOperate; this class has no listener that opens it.
        if (!datas.contains(layout_dialog_viewpager_gift_package)) {
            layout_dialog_viewpager_gift_package = mInflater.inflate(
                    CommonUtils.getLayoutRes("layout_dialog_viewpager_gift_package"), null);
            datas.add(layout_dialog_viewpager_gift_package);
            commonViewPagerAdapter.setDatas(datas);
            layout_dialog_viewpager_gift_package.findViewById(CommonUtils.getWidgetRes("iv_dialog_gift_package_close")).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            userCenterOperate.closeDialog();
                        }
                    }
            );

            ListView lvGiftPackage = ((ListView) layout_dialog_viewpager_gift_package
                    .findViewById(CommonUtils.getWidgetRes("lv_dialog_gift_package_list")));

            // As with the bind-success page, the list request runs only on first inflation.
            userCenterOperate.giftPackageRequest(lvGiftPackage);
        }
        noScrollViewPager.setCurrentItem(datas.indexOf(layout_dialog_viewpager_gift_package));
    }

    /**
     * 实名认证
     */
    public void loadRealNameCertify() {
        List<View> datas = commonViewPagerAdapter.getDatas();
        // Same lazy build-then-switch pattern as the other pages.
        if (!datas.contains(layout_dialog_viewpager_real_name_certify)) {
            layout_dialog_viewpager_real_name_certify = mInflater.inflate(
                    CommonUtils.getLayoutRes("layout_dialog_viewpager_real_name_certify"), null);
            datas.add(layout_dialog_viewpager_real_name_certify);
            commonViewPagerAdapter.setDatas(datas);

            et_dialog_certify_input_real_name = layout_dialog_viewpager_real_name_certify.findViewById(CommonUtils.getWidgetRes("et_dialog_certify_input_real_name"));
            et_dialog_certify_input_id_num = layout_dialog_viewpager_real_name_certify.findViewById(CommonUtils.getWidgetRes("et_dialog_certify_input_id_num"));
            // Back and confirm share onRealNameViewClick, which branches on view id.
            layout_dialog_viewpager_real_name_certify.findViewById(CommonUtils.getWidgetRes("iv_dialog_certify_back")).setOnClickListener(onRealNameViewClick);
            layout_dialog_viewpager_real_name_certify.findViewById(CommonUtils.getWidgetRes("btn_dialog_certify_confirm")).setOnClickListener(onRealNameViewClick);

        }
        noScrollViewPager.setCurrentItem(datas.indexOf(layout_dialog_viewpager_real_name_certify));

    }




    /** 获取验证码按钮点击回调监听 游客账号升级验证 **/
    private View.OnClickListener getYZMClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Uses the account and phone stored in UserUtils at click time and passes the button
            // so the request can act on it.
            userCenterOperate.updateAccountsendSmsCodeRequest(UserUtils.getAccount(), UserUtils.getUserPhone(), gbv_dialog_updatesmslayout_getsmscode);
        }
    };

    /**
     * 个人中心点击事件
     */
    private View.OnClickListener onUserCenterViewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ids are resolved by name on each click, so the checks follow the same names used
            // when the listeners were bound.
            int vId = v.getId();
            if(vId==CommonUtils.getWidgetRes("iv_dialog_usercenterlayout_close")) {
                userCenterOperate.closeDialog();
            }else if (vId==CommonUtils.getWidgetRes("tv_dialog_user_account_modify_password")) { //校验是否绑定了手机号码 如果绑定成功，进入具体的修改密码流程。
                // The guest check runs before the phone check, so a guest with no phone gets the
                // guest message.
                if (UserUtils.isYk()){
                    CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), "游客账户不支持修改密码");
                }else if(TextUtils.isEmpty(UserUtils.getUserPhone())) {
                    CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), "请您先绑定手机后修改");
                }else {
                    userCenterOperate.startModifPwd();
                }
            }else if (vId==CommonUtils.getWidgetRes("tv_dialog_user_account_bind_or_modify_phone")){//未绑定手机号码进入绑定流程，已绑定则进入修改手机号流程。
                // The same empty-phone test as the labels picks bind or change, so the flow
                // matches the text the user saw.
                if (TextUtils.isEmpty(UserUtils.getUserPhone())) {
                    userCenterOperate.startbindUserPhone();
                } else {
                    userCenterOperate.startbindNewPhone();
                }
            } else if (vId==CommonUtils.getWidgetRes("tv_dialog_user_account_real_name")){
                userCenterOperate.startRealName();
            } else if (vId==CommonUtils.getWidgetRes("tv_dialog_user_account_logout")){
                userCenterOperate.startlogout();
            } else if (vId==CommonUtils.getWidgetRes("tv_dialog_user_account_update_account")){
                userCenterOperate.startupdateAccount();
            } else if (vId==CommonUtils.getWidgetRes("tv_dialog_user_account_change_user")){
                userCenterOperate.changeUser();
            }
        }
    };

    /**
     * 游客账号升级点击事件
     */
    private View.OnClickListener onUpdateaccountViewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if(vId==CommonUtils.getWidgetRes("iv_dialog_regiest_layout_close")){
                userCenterOperate.closeDialog();
            }else if(vId==CommonUtils.getWidgetRes("iv_dialog_accountupdate_layout_back")){
                backLast();
            }else if(vId==CommonUtils.getWidgetRes("btn_dialog_accountupdatelayout_update")){
                // Field text is read at click time and handed to the request unchanged.
                userCenterOperate.updateAccoutRequest(CommonUtils.getEditText(et_dialog_accountupdatelayout_input_account), CommonUtils.getEditText(et_dialog_accountupdatelayout_input_newpwd)
                        , CommonUtils.getEditText(et_dialog_accountupdatelayout_input_newpwd), CommonUtils.getEditText(et_dialog_updatesmslayout_input_smscode));
            }

        }
    };

    /**
     * 手机修改密码点击事件
     */
    private View.OnClickListener onModifPwdViewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if(vId==CommonUtils.getWidgetRes("iv_dialog_modifpwd_layout_close")){
                userCenterOperate.closeDialog();
            }else if(vId==CommonUtils.getWidgetRes("iv_dialog_modifpwd_layout_back")){
                // Back goes to the main page, which also refreshes its labels.
                loadCenterFirstSteps();
            }else if(vId==CommonUtils.getWidgetRes("btn_dialog_modifpwdlayout_update")){
                // Passes the old password, the new password and the repeat entry in that order.
                userCenterOperate.modifPwdRequest(CommonUtils.getEditText(et_dialog_modifpwdlayout_input_oldpwd), CommonUtils.getEditText(et_dialog_modifpwdlayout_input_newpwd)
                        , CommonUtils.getEditText(et_dialog_resetpwdlayout_input_newpwdagin));
            }

        }
    };

    /**
     * 获取短信验证码 在绑定手机号码界面 绑定手机流程用到的点击监听
     */
    private View.OnClickListener onbindPhoneGetSmsClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Passes the button with the typed number so the request can act on the button that
            // was clicked.
            userCenterOperate.bindPhoneGetSmsRequest(CommonUtils.getEditText(et_dialog_bindphonelayout_input_phone), gbv_dialog_bindphonelayout_getsmscode);
        }
    };

    /**
     * 绑定手机界面点击监听
     */
    private View.OnClickListener onBindPhoneViewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if(vId==CommonUtils.getWidgetRes("iv_dialog_bindphone_layout_close")){
                userCenterOperate.closeDialog();
            }else if(vId==CommonUtils.getWidgetRes("iv_dialog_bindphone_layout_back")){
                loadCenterFirstSteps();
            }else if(vId==CommonUtils.getWidgetRes("btn_dialog_bindphonelayout_bindphone")){

                // The success callback moves on to the gift-code page; on failure this listener
                // changes nothing.
                userCenterOperate.bindPhoneRequest(CommonUtils.getEditText(et_dialog_bindphonelayout_input_phone), CommonUtils.getEditText(et_dialog_bindphonelayout_input_smscode)
                        , new UserCenterOperate.BindPhoneSuccessCallback() {
                            @Override
                            public void bindPhoneSuccess() {
                                //绑定手机号码请求成功后，进入获取礼包码的流程
                                loadBindPhoneSuccessGetGiftPackageCodeSteps();
                            }
                        });
            }
        }
    };

    /**
     * 修改手机号码
     */
    private View.OnClickListener onBindNewPhoneViewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if(vId==CommonUtils.getWidgetRes("iv_dialog_bind_new_phone_layout_back")){
                loadCenterFirstSteps();
            }else if(vId==CommonUtils.getWidgetRes("btn_dialog_bind_new_phone_layout_confirm")){

                // Passes the stored old phone and its code, then the new phone and its code.
                userCenterOperate.bindNewPhoneRequest(UserUtils.getUserPhone(), CommonUtils.getEditText(et_dialog_bind_phone_layout_input_old_phone_smscode)
                        , CommonUtils.getEditText(et_dialog_bind_new_phone_layout_input_phone)
                        , CommonUtils.getEditText(et_dialog_bind_phone_layout_input_new_phone_smscode));
            }
        }
    };

    /**
     * Logout page clicks: close ends the dialog, back and cancel both return to the main page, and
     * confirm sends the logout request.
     */
    private View.OnClickListener onLogoutViewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if(vId==CommonUtils.getWidgetRes("iv_dialog_logout_layout_close")){
                userCenterOperate.closeDialog();
            }else if(vId==CommonUtils.getWidgetRes("iv_dialog_logout_layout_back")
                    || vId == CommonUtils.getWidgetRes("btn_dialog_logout_layout_cancle")){//取消
                loadCenterFirstSteps();
            }else if(vId==CommonUtils.getWidgetRes("btn_dialog_logout_layout_confim")){ //确定退出
                userCenterOperate.lougoutRequest();
            }

        }
    };

    /**
     * 实名认证点击事件监听
     */
    private View.OnClickListener onRealNameViewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if(vId==CommonUtils.getWidgetRes("iv_dialog_certify_back")){
                backLast();
            }else if(vId==CommonUtils.getWidgetRes("btn_dialog_certify_confirm")){
                // The name is passed first and the id number second, read straight from the fields
                // at click time.
                userCenterOperate.realNameCertifyRequest(et_dialog_certify_input_real_name.getText().toString(), et_dialog_certify_input_id_num.getText().toString()
                        , new UserCenterOperate.RealNameCertifySuccessCallback() {
                            @Override
                            public void success() {
                                // The state is set before going back so that the main-page refresh
                                // shows the verified text and disables the entry.
                                UserUtils.setVerifyState(true);
                                backLast();
                            }
                        });
            }

        }
    };
}
