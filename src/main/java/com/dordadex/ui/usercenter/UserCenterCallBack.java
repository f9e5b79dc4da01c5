package com.dordadex.ui.usercenter;

import com.dordadex.http.callback.ReloadCallback;

/**
 * What UserCenterOperate reports to the user-center dialog: page changes, the loading state and
 * the outcome of every request.
 */
interface UserCenterCallBack {

    void closeDialog();

    void startupdateAccount();

    void startbindUserPhone();

    void startbindNewPhone();

    void startlogout();

    void changeUser();

    void startModifPwd();

    void startRealName();

    void startLoad();

    void endLoad();

    void updateAccountsendSmsFail(String fail);

    void updateAccountsendSmsSuccess(String success);

    void updateAccoutRequestFail(String fail);

    void updateAccoutRequestSuccess(String success);

    void modifPwdRequestFail(String fail);

    void modifPwdRequestSuccess(String success);

    void bindPhoneGetSmsFail(String fail);

    void bindPhoneGetSmsSuccess(String success);

    void bindPhoneRequestFail(String fail);

    void bindPhoneRequestSuccess(String success);

    void modifyPhoneGetOldPhoneSmsFail(String fail);

    void modifyPhoneGetOldPhoneSmsSuccess(String success);

    void modifyPhoneGetNewPhoneSmsFail(String fail);

    void modifyPhoneGetNewPhoneSmsSuccess(String success);

    void logOutRequestSuccess(String success);

    void logOutRequestFail(String fail);

    /**
     * Shows text in place of a page's content, e.g. an empty gift list.
     */
    void showEmptyView(String text);

    /**
     * Offers a retry after a failed load; the retry runs callback.reload().
     */
    void reload(ReloadCallback callback);
}
