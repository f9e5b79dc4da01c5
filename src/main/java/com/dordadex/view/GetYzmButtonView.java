package com.dordadex.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 获取验证码按钮：点击只通知监听者（由请求成功后调用 startCountdown 开始倒计时），
 * 倒计时期间按钮不可用，点击也不会再通知。
 */
public class GetYzmButtonView extends Button {

    private static final String DEFAULT_TEXT = "获取验证码";
    private static final long COUNT_DOWN_MILLIS = 60 * 1000;

    private View.OnClickListener getYZMClickListener;
    private CountDownTimer countDownTimer;
    private boolean counting;

    public GetYzmButtonView(Context context) {
        super(context);
        init();
    }

    public GetYzmButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GetYzmButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setText(DEFAULT_TEXT);
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!counting && getYZMClickListener != null) {
                    getYZMClickListener.onClick(v);
                }
            }
        });
    }

    public void setGetYZMClickListener(View.OnClickListener listener) {
        this.getYZMClickListener = listener;
    }

    /**
     * Starts (or restarts) the 60 s countdown; the button shows the seconds left and is disabled
     * until it ends or stopCountDown is called.
     */
    public void startCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        counting = true;
        setEnabled(false);
        setText(COUNT_DOWN_MILLIS / 1000 + "s");
        countDownTimer = new CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                stopCountDown();
            }
        };
        countDownTimer.start();
    }

    public void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        counting = false;
        setText(DEFAULT_TEXT);
        setEnabled(true);
    }
}
