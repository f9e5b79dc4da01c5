package com.cybefen.clustersdk.bean;

import com.tencent.ysdk.module.pay.PayRet;

/**
 * The pay result handed to the game. payState is 1 for a successful payment and -1 otherwise.
 */
public class PayInfo {
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_FAIL = -1;

    public int payState;
    public String extendInfo;

    public static PayInfo payRetToPayInfo(PayRet payRet) {
        PayInfo payInfo = new PayInfo();
        boolean paid = payRet.ret == 0 && payRet.payState == PayRet.PAYSTATE_PAYSUCC;
        payInfo.payState = paid ? STATE_SUCCESS : STATE_FAIL;
        payInfo.extendInfo = payRet.extendInfo;
        return payInfo;
    }
}
