package com.dordadex.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dordadex.ui.usercenter.UserCenterDialog;
import com.dordadex.utils.CommonUtils;

/**
 * Hosts the user-center dialog; the dialog finishes this activity when it closes. The extra
 * "load" = "gift_package" opens the gift list instead of the main page.
 */
public class SdkUserCenterActivity extends Activity {

    private static final String KEY_LOAD = "load";
    private static final String LOAD_GIFT_PACKAGE = "gift_package";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.hideNav(getWindow());
        // After a re-creation the fragment manager brings the dialog back by itself.
        if (savedInstanceState == null) {
            new UserCenterDialog().show(getFragmentManager(), LOAD_GIFT_PACKAGE.equals(getIntent().getStringExtra(KEY_LOAD)));
        }
    }
}
