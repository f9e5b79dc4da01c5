/*
 * Base for dialog fragments that hides the soft keyboard when the user touches the dialog's root
 * view. Subclasses that override onViewCreated must call super to keep this behaviour.
 */
package com.dordadex.ui;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 这个类的作用在于控制dialog的弹起和隐藏键盘  理论上所有dialog都需要继承该类方法
 */
public abstract class BaseDialogFragment extends DialogFragment {
    //隐藏软键盘
    protected void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //控制dialog中的软键要隐藏
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener fires only for touches that reach the root view without a child consuming
        // them. Returning false leaves the event to normal handling, and the window-token check
        // skips views with no attached window for hideSoftInputFromWindow to act on.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((!(v instanceof EditText)) && v.getWindowToken() != null) {
                    hideKeyboard(v);
                }
                return false;
            }
        });
    }
}
