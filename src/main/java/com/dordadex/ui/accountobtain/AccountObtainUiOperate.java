/*
 * Builds and switches the pages of the account dialog inside a NoScrollViewPager, while every
 * request and dialog-level step goes through AccountObtainOperate. Each load method inflates its
 * page on first use, keeps references to its inputs and wires clicks to onPageClick or
 * onBackClick; later calls only show the page again. Input text is read at click time and handed
 * to the operate object, which reports back through YKRegiestSteps and registerSuccessTipStep.
 * history and currentPage together decide what back reveals, and loadLoginFirstSteps resets both.
 */
package com.dordadex.ui.accountobtain;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.http.update.bean.YKRegiestResult;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.CommonUtils;
import com.dordadex.view.GetYzmButtonView;
import com.dordadex.view.viewpager.CommonViewPagerAdapter;
import com.dordadex.view.viewpager.NoScrollViewPager;
import com.lzy.okgo.model.Response;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * 类名称：AccountObtainUiOperate
 * 类描述：获取账号对话框的页面构建与跳转。页面在第一次打开时才加载并追加到适配器（同 UserCenterUiOperate），
 * 所以位置总是用 indexOf 查找；走过的页面记在 history 里，返回键回到上一页，没有上一页时回到登录页。
 */
class AccountObtainUiOperate {

    private LayoutInflater mInflater;
    private CommonViewPagerAdapter commonViewPagerAdapter;
    private NoScrollViewPager noScrollViewPager;
    /**
     * Every request and dialog-level action goes through this object; this class only hands it
     * input text, buttons and callbacks.
     */
    private AccountObtainOperate accountObtainOperate;
    private Activity activity;

    /**
     * Pages to return to, with the most recent one at the head (push and pop).
     */
    private final Deque<View> history = new ArrayDeque<>();
    /**
     * The page now shown. It is null until the first page is shown, and then showPage pushes
     * nothing.
     */
    private View currentPage;

    /**
     * Each page view stays null until its load method first runs. The adapter's list then does not
     * contain null, which is what makes the load method inflate the page.
     */
    private View layout_account_obtain_login;
    private View layout_account_obtain_forgetpwd;
    private View layout_account_obtain_phonelogin;
    private View layout_account_obtain_phoneregiest;
    private View layout_account_obtain_userregiest;
    private View layout_account_obtain_yk;
    private View layout_account_obtain_regiest_success;

    //账号登录
    private EditText et_account_login_account;
    private EditText et_account_login_pwd;

    //忘记密码
    private EditText et_account_forget_phone;
    private GetYzmButtonView gbv_account_forget_getsmscode;
    private EditText et_account_forget_smscode;
    private EditText et_account_forget_newpwd;
    private EditText et_account_forget_newpwdagain;

    //手机登录
    private EditText et_account_phonelogin_phone;
    private GetYzmButtonView gbv_account_phonelogin_getsmscode;
    private EditText et_account_phonelogin_smscode;

    //手机注册
    private EditText et_account_phoneregiest_phone;
    private GetYzmButtonView gbv_account_phoneregiest_getsmscode;
    private EditText et_account_phoneregiest_smscode;
    private EditText et_account_phoneregiest_pwd;

    //账号注册
    private EditText et_account_userregiest_account;
    private EditText et_account_userregiest_pwd;

    //游客账号
    private TextView tv_account_yk_account;
    private TextView tv_account_yk_pwd;
    /**
     * The guest account last shown. The enter-game button logs in with it.
     */
    private YKRegiestResult ykRegiestResult;

    //注册成功 + 绑定手机
    private TextView tv_account_success_account;
    private TextView tv_account_success_pwd;
    private EditText et_account_success_phone;
    private GetYzmButtonView gbv_account_success_getsmscode;
    private EditText et_account_success_smscode;

    /**
     * Stores the collaborators only; no page exists until a load method runs.
     */
    AccountObtainUiOperate(LayoutInflater mInflater, CommonViewPagerAdapter commonViewPagerAdapter, NoScrollViewPager noScrollViewPager,
                           AccountObtainOperate accountObtainOperate, Activity activity) {
        this.mInflater = mInflater;
        this.commonViewPagerAdapter = commonViewPagerAdapter;
        this.noScrollViewPager = noScrollViewPager;
        this.accountObtainOperate = accountObtainOperate;
        this.activity = activity;
    }

    /**
     * 账号密码登录（第一步），清空返回历史。
     */
    void loadLoginFirstSteps() {
        if (!commonViewPagerAdapter.getDatas().contains(layout_account_obtain_login)) {
            layout_account_obtain_login = addPage("layout_account_obtain_login");
            et_account_login_account = (EditText) find(layout_account_obtain_login, "et_account_login_account");
            et_account_login_pwd = (EditText) find(layout_account_obtain_login, "et_account_login_pwd");
            // Filled only when the page is first built, from what UserUtils stored. Later visits
            // keep whatever was typed.
            et_account_login_account.setText(UserUtils.getUsername());
            et_account_login_pwd.setText(UserUtils.getUserPwd());
            listen(layout_account_obtain_login, "btn_account_login_login", "tv_account_login_forget", "tv_account_login_phone",
                    "tv_account_login_regiest", "tv_account_login_yk");
        }
        // The login page is the root, so back history starts over here. currentPage is set
        // directly rather than through showPage, so nothing is pushed.
        history.clear();
        currentPage = layout_account_obtain_login;
        noScrollViewPager.setCurrentItem(commonViewPagerAdapter.getDatas().indexOf(layout_account_obtain_login));
    }

    /**
     * 申请游客账号；成功后对话框回调 YKRegiestSteps。
     */
    void ykRegiest() {
        accountObtainOperate.ykRegiest();
    }

    /**
     * 忘记密码
     */
    void loadForgetPwdSteps() {
        if (!commonViewPagerAdapter.getDatas().contains(layout_account_obtain_forgetpwd)) {
            layout_account_obtain_forgetpwd = addPage("layout_account_obtain_forgetpwd");
            et_account_forget_phone = (EditText) find(layout_account_obtain_forgetpwd, "et_account_forget_phone");
            gbv_account_forget_getsmscode = (GetYzmButtonView) find(layout_account_obtain_forgetpwd, "gbv_account_forget_getsmscode");
            // The code button reports to onPageClick, which sends the SMS request with this page's
            // phone field.
            gbv_account_forget_getsmscode.setGetYZMClickListener(onPageClick);
            et_account_forget_smscode = (EditText) find(layout_account_obtain_forgetpwd, "et_account_forget_smscode");
            et_account_forget_newpwd = (EditText) find(layout_account_obtain_forgetpwd, "et_account_forget_newpwd");
            et_account_forget_newpwdagain = (EditText) find(layout_account_obtain_forgetpwd, "et_account_forget_newpwdagain");
            listen(layout_account_obtain_forgetpwd, "btn_account_forget_confirm");
            // Back arrows go to AccountObtainOperate.backpressDialog rather than straight to
            // backLast.
            find(layout_account_obtain_forgetpwd, "iv_account_forget_back").setOnClickListener(onBackClick);
        }
        showPage(layout_account_obtain_forgetpwd);
    }

    /**
     * 手机验证码登录
     */
    void loadPhoneLoginSteps() {
        if (!commonViewPagerAdapter.getDatas().contains(layout_account_obtain_phonelogin)) {
            layout_account_obtain_phonelogin = addPage("layout_account_obtain_phonelogin");
            et_account_phonelogin_phone = (EditText) find(layout_account_obtain_phonelogin, "et_account_phonelogin_phone");
            gbv_account_phonelogin_getsmscode = (GetYzmButtonView) find(layout_account_obtain_phonelogin, "gbv_account_phonelogin_getsmscode");
            gbv_account_phonelogin_getsmscode.setGetYZMClickListener(onPageClick);
            et_account_phonelogin_smscode = (EditText) find(layout_account_obtain_phonelogin, "et_account_phonelogin_smscode");
            // The register link opens the phone-registration page over phone login, so back
            // returns here.
            listen(layout_account_obtain_phonelogin, "btn_account_phonelogin_login", "tv_account_phonelogin_regiest");
            find(layout_account_obtain_phonelogin, "iv_account_phonelogin_back").setOnClickListener(onBackClick);
        }
        showPage(layout_account_obtain_phonelogin);
    }

    /**
     * 手机号注册（从手机登录页进入）
     */
    private void loadPhoneRegiestSteps() {
        // Reached only from the register link on the phone login page.
        if (!commonViewPagerAdapter.getDatas().contains(layout_account_obtain_phoneregiest)) {
            layout_account_obtain_phoneregiest = addPage("layout_account_obtain_phoneregiest");
            et_account_phoneregiest_phone = (EditText) find(layout_account_obtain_phoneregiest, "et_account_phoneregiest_phone");
            gbv_account_phoneregiest_getsmscode = (GetYzmButtonView) find(layout_account_obtain_phoneregiest, "gbv_account_phoneregiest_getsmscode");
            gbv_account_phoneregiest_getsmscode.setGetYZMClickListener(onPageClick);
            et_account_phoneregiest_smscode = (EditText) find(layout_account_obtain_phoneregiest, "et_account_phoneregiest_smscode");
            et_account_phoneregiest_pwd = (EditText) find(layout_account_obtain_phoneregiest, "et_account_phoneregiest_pwd");
            listen(layout_account_obtain_phoneregiest, "btn_account_phoneregiest_regiest");
            find(layout_account_obtain_phoneregiest, "iv_account_phoneregiest_back").setOnClickListener(onBackClick);
        }
        showPage(layout_account_obtain_phoneregiest);
    }

    /**
     * 账号注册
     */
    void loadUserRegiestSteps() {
        if (!commonViewPagerAdapter.getDatas().contains(layout_account_obtain_userregiest)) {
            layout_account_obtain_userregiest = addPage("layout_account_obtain_userregiest");
            et_account_userregiest_account = (EditText) find(layout_account_obtain_userregiest, "et_account_userregiest_account");
            et_account_userregiest_pwd = (EditText) find(layout_account_obtain_userregiest, "et_account_userregiest_pwd");
            // The random link fills this page's two fields with a server-generated account (see
            // onPageClick).
            listen(layout_account_obtain_userregiest, "tv_account_userregiest_random", "btn_account_userregiest_regiest");
            find(layout_account_obtain_userregiest, "iv_account_userregiest_back").setOnClickListener(onBackClick);
        }
        showPage(layout_account_obtain_userregiest);
    }

    /**
     * 游客账号已生成：显示账号密码，"进入游戏"用它登录。
     */
    void YKRegiestSteps(YKRegiestResult result) {
        if (!commonViewPagerAdapter.getDatas().contains(layout_account_obtain_yk)) {
            layout_account_obtain_yk = addPage("layout_account_obtain_yk");
            tv_account_yk_account = (TextView) find(layout_account_obtain_yk, "tv_account_yk_account");
            tv_account_yk_pwd = (TextView) find(layout_account_obtain_yk, "tv_account_yk_pwd");
            listen(layout_account_obtain_yk, "btn_account_yk_entergame");
            find(layout_account_obtain_yk, "iv_account_yk_back").setOnClickListener(onBackClick);
        }
        // Set on every visit: each guest request brings a new account.
        ykRegiestResult = result;
        tv_account_yk_account.setText(result.getAccount());
        tv_account_yk_pwd.setText(result.getPassword());
        // Example: from the login page, showPage pushes login, giving history [login], and back
        // pops it. If the guest page is already current, nothing is pushed.
        showPage(layout_account_obtain_yk);
    }

    /**
     * 注册成功（已登录）：显示账号密码，可绑定手机，"进入游戏"关闭对话框。
     */
    void registerSuccessTipStep(YKRegiestResult result) {
        // No back arrow is wired on this page; its enter-game button closes the dialog instead.
        if (!commonViewPagerAdapter.getDatas().contains(layout_account_obtain_regiest_success)) {
            layout_account_obtain_regiest_success = addPage("layout_account_obtain_regiest_success");
            tv_account_success_account = (TextView) find(layout_account_obtain_regiest_success, "tv_account_success_account");
            tv_account_success_pwd = (TextView) find(layout_account_obtain_regiest_success, "tv_account_success_pwd");
            et_account_success_phone = (EditText) find(layout_account_obtain_regiest_success, "et_account_success_phone");
            gbv_account_success_getsmscode = (GetYzmButtonView) find(layout_account_obtain_regiest_success, "gbv_account_success_getsmscode");
            gbv_account_success_getsmscode.setGetYZMClickListener(onPageClick);
            et_account_success_smscode = (EditText) find(layout_account_obtain_regiest_success, "et_account_success_smscode");
            listen(layout_account_obtain_regiest_success, "btn_account_success_bindphone", "btn_account_success_entergame");
        }
        // Refreshed on every visit, like the guest page.
        tv_account_success_account.setText(result.getAccount());
        tv_account_success_pwd.setText(result.getPassword());
        showPage(layout_account_obtain_regiest_success);
    }

    /**
     * 回到上一个页面；没有上一页时回到登录页。
     */
    void backLast() {
        // Empty history means the login page, or no page, is current, so the login page is loaded
        // or rebuilt and history is cleared again.
        if (history.isEmpty()) {
            loadLoginFirstSteps();
            return;
        }
        // The popped page is not pushed back, so repeated presses walk down the stack. Example:
        // login, then phone login, then phone register gives [phonelogin, login]; back shows phone
        // login, back again shows login, and a third back reloads login.
        currentPage = history.pop();
        noScrollViewPager.setCurrentItem(commonViewPagerAdapter.getDatas().indexOf(currentPage));
    }

    private View addPage(String layoutName) {
        List<View> datas = commonViewPagerAdapter.getDatas();
        // Inflated with no parent view.
        View page = mInflater.inflate(CommonUtils.getLayoutRes(layoutName), null);
        // The list is changed in place and passed back through setDatas, so the new page takes the
        // last position.
        datas.add(page);
        commonViewPagerAdapter.setDatas(datas);
        return page;
    }

    private void showPage(View page) {
        // Showing the current page again pushes nothing, so the same page is not stacked twice in
        // a row.
        if (currentPage != null && currentPage != page) {
            history.push(currentPage);
        }
        currentPage = page;
        noScrollViewPager.setCurrentItem(commonViewPagerAdapter.getDatas().indexOf(page));
    }

    /**
     * The id is resolved from its name at run time through CommonUtils.getWidgetRes.
     */
    private static View find(View page, String id) {
        return page.findViewById(CommonUtils.getWidgetRes(id));
    }

    /**
     * All listed views share onPageClick, which tells them apart by id.
     */
    private void listen(View page, String... ids) {
        for (String id : ids) {
            find(page, id).setOnClickListener(onPageClick);
        }
    }

    /**
     * Compares the clicked view's id with the id resolved from the name.
     */
    private static boolean is(View v, String id) {
        return v.getId() == CommonUtils.getWidgetRes(id);
    }

    /**
     * Field initializers run before any load method can be called, so both listeners exist
     * whenever a page is wired.
     */
    private View.OnClickListener onBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            accountObtainOperate.backpressDialog();
        }
    };

    /**
     * 所有页面按钮与链接的点击。输入框内容在点击时读取。
     */
    private View.OnClickListener onPageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One if-chain over the clickable ids of every page. Only views on loaded pages can be
            // clicked, so the fields a branch reads were set when that page was built.
            if (is(v, "btn_account_login_login")) {
                // Both fields are read now, so edits made after the page loaded are sent.
                accountObtainOperate.loginClick(CommonUtils.getEditText(et_account_login_account), CommonUtils.getEditText(et_account_login_pwd));
            } else if (is(v, "tv_account_login_forget")) {
                accountObtainOperate.forgetPwdClick();
            } else if (is(v, "tv_account_login_phone")) {
                accountObtainOperate.phoneLoginClick();
            } else if (is(v, "tv_account_login_regiest")) {
                accountObtainOperate.userRegiestClick();
            } else if (is(v, "tv_account_login_yk")) {
                accountObtainOperate.ykRegiestClick();
            } else if (is(v, "gbv_account_forget_getsmscode")) {
                // The button view itself is passed along, so the operate object can act on it.
                accountObtainOperate.forgetPwdSendSmsCodeRequest(CommonUtils.getEditText(et_account_forget_phone), gbv_account_forget_getsmscode);
            } else if (is(v, "btn_account_forget_confirm")) {
                String phone = CommonUtils.getEditText(et_account_forget_phone);
                String smsCode = CommonUtils.getEditText(et_account_forget_smscode);
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(smsCode)) {
                    // The 3-argument request checks phone and code (and reports which is missing);
                    // with either empty it sends nothing.
                    accountObtainOperate.resetPwdRequest(phone, smsCode, CommonUtils.getEditText(et_account_forget_newpwd));
                } else {
                    // Phone and code are there: the 4-argument request checks both passwords, then sends.
                    accountObtainOperate.resetPwdRequest(phone, smsCode, CommonUtils.getEditText(et_account_forget_newpwd),
                            CommonUtils.getEditText(et_account_forget_newpwdagain));
                }
            } else if (is(v, "gbv_account_phonelogin_getsmscode")) {
                accountObtainOperate.phoneLoginSendSmsCodeRequest(CommonUtils.getEditText(et_account_phonelogin_phone), gbv_account_phonelogin_getsmscode);
            } else if (is(v, "btn_account_phonelogin_login")) {
                // Phone first, then the SMS code.
                accountObtainOperate.phoneLoginRequest(CommonUtils.getEditText(et_account_phonelogin_phone), CommonUtils.getEditText(et_account_phonelogin_smscode));
            } else if (is(v, "tv_account_phonelogin_regiest")) {
                // Only changes the page; no request is sent.
                loadPhoneRegiestSteps();
            } else if (is(v, "gbv_account_phoneregiest_getsmscode")) {
                accountObtainOperate.phoneRegiestSendSmsCodeRequest(CommonUtils.getEditText(et_account_phoneregiest_phone), gbv_account_phoneregiest_getsmscode);
            } else if (is(v, "btn_account_phoneregiest_regiest")) {
                // Argument order: phone, password, then SMS code.
                accountObtainOperate.phoneRegiestRequest(CommonUtils.getEditText(et_account_phoneregiest_phone),
                        CommonUtils.getEditText(et_account_phoneregiest_pwd), CommonUtils.getEditText(et_account_phoneregiest_smscode));
            } else if (is(v, "tv_account_userregiest_random")) {
                // On success the generated account and password replace this page's inputs; on
                // failure only a toast is shown.
                accountObtainOperate.randomlyGenerateAccount(new JsonCallback<LzyResponse<YKRegiestResult>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<YKRegiestResult>> response) {
                        YKRegiestResult result = response.body().data;
                        et_account_userregiest_account.setText(result.getAccount());
                        et_account_userregiest_pwd.setText(result.getPassword());
                    }

                    @Override
                    public void onError(String message, int code) {
                        CommonUtils.showToast(activity, message);
                    }
                });
            } else if (is(v, "btn_account_userregiest_regiest")) {
                accountObtainOperate.userRegiestRequest(CommonUtils.getEditText(et_account_userregiest_account), CommonUtils.getEditText(et_account_userregiest_pwd));
            } else if (is(v, "btn_account_yk_entergame")) {
                // Marks the account as a guest until the user center upgrades it (saveYk("1")).
                UserUtils.saveYk("0");
                // Logs in with ykRegiestResult, the account last shown on the guest page, so it is
                // exactly what the user saw.
                accountObtainOperate.loginClick(ykRegiestResult.getAccount(), ykRegiestResult.getPassword());
            } else if (is(v, "gbv_account_success_getsmscode")) {
                accountObtainOperate.bindPhoneGetSmsRequest(CommonUtils.getEditText(et_account_success_phone), gbv_account_success_getsmscode);
            } else if (is(v, "btn_account_success_bindphone")) {
                // Sends the phone and SMS code typed on the success page.
                accountObtainOperate.bindPhoneRequest(CommonUtils.getEditText(et_account_success_phone), CommonUtils.getEditText(et_account_success_smscode));
            } else if (is(v, "btn_account_success_entergame")) {
                // Leaves the flow from the success page, whether or not a phone was bound.
                accountObtainOperate.closeDialog();
            }
        }
    };
}
